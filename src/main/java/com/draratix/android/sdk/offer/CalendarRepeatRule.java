package com.draratix.android.sdk.offer;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.JsonUtils;
import com.draratix.android.sdk.utility.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to specify a pattern that governs how many occurrences there are and when they occur for recurring calendar events.
 * @param frequency specifies the frequency that the event recurs.
 * @param interval represents how often the recurrence repeats.
 * @param expires date that pattern expires.
 * @param exceptionDates dates excluded from the recurrence set
 * @param daysInWeek days of the week on which the event occurs.
 * @param daysInMonth value that specifies the days of the month in which to repeat.
 * @param daysInYear value that specifies the days of the year in which to repeat.
 * @param weeksInMonth value that specifies the week of the month in which to repeat.
 * @param monthsInYear value that specifies the month of the year in which to repeat.
 */
public final class CalendarRepeatRule {
    /**
     * Shared parser instance.
     */
    public static final CalendarRepeatRuleParser PARSER = new CalendarRepeatRuleParser();
    public final String frequency;
    public final short interval;
    public final String expires;
    public final String exceptionDates;
    public final short[] daysInWeek;
    public final short[] daysInMonth;
    public final short[] daysInYear;
    public final short[] weeksInMonth;
    public final short[] monthsInYear;

    public CalendarRepeatRule(
        String frequency,
        short interval,
        String expires,
        String exceptionDates,
        short[] daysInWeek,
        short[] daysInMonth,
        short[] daysInYear,
        short[] weeksInMonth,
        short[] monthsInYear) {
        this.frequency = frequency;
        this.interval = interval;
        this.expires = expires;
        this.exceptionDates = exceptionDates;
        this.daysInWeek = daysInWeek;
        this.daysInMonth = daysInMonth;
        this.daysInYear = daysInYear;
        this.weeksInMonth = weeksInMonth;
        this.monthsInYear = monthsInYear;
    }

    public static final class CalendarRepeatRuleParser {
        private static final String FIELD_FREQUENCY = "frequency";
        private static final String FIELD_INTERVAL = "interval";
        private static final String FIELD_EXPIRES = "expires";
        private static final String FIELD_EXCEPTION_DATES = "exceptionDates";
        private static final String FIELD_DAYS_IN_WEEK = "daysInWeek";
        private static final String FIELD_DAYS_IN_MONTH = "daysInMonth";
        private static final String FIELD_DAYS_IN_YEAR = "daysInYear";
        private static final String FIELD_WEEKS_IN_MONTH = "weeksInMonth";
        private static final String FIELD_MONTHS_IN_YEAR = "monthsInYear";

        public final Result<CalendarRepeatRule> parse(String repeatRuleJsonString) {
            // A null input returns a Failure instead of throwing.
            if (repeatRuleJsonString == null) {
                return new Result.Failure("Calendar repeat rule JSON is null", 0, null);
            }
            try {
                JSONObject repeatRuleJson = new JSONObject(repeatRuleJsonString);

                String frequency = JsonUtils.getStringOrNull(repeatRuleJson, FIELD_FREQUENCY);
                // A missing or non-numeric interval is NaN, which casts to 0. Fractions truncate
                // toward zero and values outside the short range wrap, e.g. 70000 becomes 4464.
                short interval = (short) repeatRuleJson.optDouble(FIELD_INTERVAL);
                String expires = JsonUtils.getStringOrNull(repeatRuleJson, FIELD_EXPIRES);
                String exceptionDates = JsonUtils.getStringOrNull(repeatRuleJson, FIELD_EXCEPTION_DATES);
                // A missing array becomes an empty array, never null.
                short[] daysInWeek = parseShortArray(repeatRuleJson.optJSONArray(FIELD_DAYS_IN_WEEK));
                short[] daysInMonth = parseShortArray(repeatRuleJson.optJSONArray(FIELD_DAYS_IN_MONTH));
                short[] daysInYear = parseShortArray(repeatRuleJson.optJSONArray(FIELD_DAYS_IN_YEAR));
                short[] weeksInMonth = parseShortArray(repeatRuleJson.optJSONArray(FIELD_WEEKS_IN_MONTH));
                short[] monthsInYear = parseShortArray(repeatRuleJson.optJSONArray(FIELD_MONTHS_IN_YEAR));

                CalendarRepeatRule repeatRule = new CalendarRepeatRule(
                    frequency,
                    interval,
                    expires,
                    exceptionDates,
                    daysInWeek,
                    daysInMonth,
                    daysInYear,
                    weeksInMonth,
                    monthsInYear
                );

                return new Result.Success<>(repeatRule);
            } catch (JSONException exception) {
                return new Result.Failure(
                    "Exception parsing calendar repeat rule.",
                    0,
                    exception
                );
            }
        }

        /**
         * Converts each entry the same way as interval, so [1, 2.9] gives {1, 2}. A null array, or
         * any entry that is not a number, gives an empty array; for [1, "x", 3] the entries
         * already read are dropped.
         */
        public final short[] parseShortArray(JSONArray jsonArray) {
            if (jsonArray == null) {
                return new short[0];
            }
            try {
                int length = jsonArray.length();
                short[] values = new short[length];
                for (int i = 0; i < length; i++) {
                    values[i] = (short) jsonArray.getDouble(i);
                }
                return values;
            } catch (JSONException jsonException) {
                // The exception itself is not passed to the log.
                DraraTixLog.e("Exception parsing JSON array");
                return new short[0];
            }
        }
    }
}
