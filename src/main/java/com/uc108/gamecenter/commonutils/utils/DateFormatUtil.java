package com.uc108.gamecenter.commonutils.utils;

import java.util.Calendar;

public class DateFormatUtil {

    /** True when both times fall on the same calendar day in the local time zone. */
    public static boolean isInOneDay(long timeMills1, long timeMills2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(timeMills1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(timeMills2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
