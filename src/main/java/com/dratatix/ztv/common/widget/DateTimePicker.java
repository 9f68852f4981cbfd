/*
 * Drives five wheel views found in a given layout (year, month, day, hour, minute) as one
 * date-time picker bounded by a minimum and a maximum date. The bound setters only store fields,
 * and setCurrentTime reads them to fill and position every wheel, so bounds must be set first.
 * After that, the year wheel's listener rebuilds the month and day lists and the month wheel's
 * listener rebuilds the day list whenever a choice enters or leaves the first or last month of the
 * range. updateDayItems trims each day list to the month's real length. getSelectedTime maps wheel
 * positions back to values with the same offsets the lists were built with.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.view.View;

import com.dratatix.ztv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimePicker {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Month numbers, 1-based, as strings, for months of 31 and of 30 days; a month in neither list
     * is February, whose length comes from the leap-year test.
     */
    private final List<String> longMonths;
    private final List<String> shortMonths;

    /**
     * 滚轮文字大小等份数
     */
    private int textSize = 6;
    private int mode;
    private View view;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * 当前年份
     */
    private int selectedYear;

    /**
     * The bounds form two dates compared field by field: min is minYear-minMonth-minDay and max is
     * maxYear-maxMonth-maxDay, with 1-based months and days. minMonth only narrows the first year,
     * and minDay only narrows that year's first month; the defaults span 1990-01-01 to 2100-12-31.
     */
    private int minYear = 1990;
    private int maxYear = 2100;
    private int minMonth = 1;
    private int maxMonth = 12;
    private int minDay = 1;
    private int maxDay = 31;

    /**
     * The wheels are not looked up here but in setCurrentTime, which also reads mode to decide
     * which wheels to hide.
     */
    public DateTimePicker(View view, int mode, int textSize) {
        this.view = view;
        this.mode = mode;
        this.textSize = textSize;

        String[] longMonthArray = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] shortMonthArray = new String[]{"4", "6", "9", "11"};
        longMonths = Arrays.asList(longMonthArray);
        shortMonths = Arrays.asList(shortMonthArray);
        setView(view);
    }

    /**
     * Fills the year wheel with minYear..maxYear and places it at selectedYear, so selectedYear
     * must be set first; 1990..2100 gives 111 items, and 2024 sits at position 34.
     */
    private void initYearWheel(Context context) {
        /** 年月日、时分 **/
        yearWheel = (WheelView) view.findViewById(R.id.year);
        yearWheel.setLabel(context.getString(R.string.picker_view_year));
        yearWheel.setItems(createRange(minYear, maxYear));
        yearWheel.setCurrentPosition(selectedYear - minYear);
        /** 显示的item个数 **/
        yearWheel.setShowCount(7);

        WheelView.OnValueChangedListener listener = new WheelView.OnValueChangedListener() {

            @Override
            public void onValueChanged(WheelView wheel, int oldPosition, int newPosition, String[] items) {

                // Converts the position to a year: with minYear 1990, position 34 gives 2024.
                // selectedYear is updated before the lists are rebuilt, because the leap-year test
                // and the month listener both read it.
                int newValue = newPosition + minYear;
                selectedYear = newValue;

                // This is a position, not a month number; it is kept across the rebuild and
                // clamped below if the new list is shorter.
                int month = monthWheel.getCurrentPosition();
                // The whole range lies in one year, so the month list is minMonth..maxMonth
                // whichever year is selected.
                if (minYear == maxYear) {
                    monthWheel.setItems(createRange(minMonth, maxMonth));

                    if (month > monthWheel.getItemsCount() - 1) {
                        month = monthWheel.getItemsCount() - 1;
                        monthWheel.setCurrentPosition(month);
                    }

                    // Turns the position into a month number, since this list starts at minMonth:
                    // with minMonth 3, position 2 is May (5).
                    month += minMonth;
                    if (minMonth == maxMonth) {
                        updateDayItems(newValue, month, minDay, maxDay, longMonths, shortMonths);
                    } else {
                        // Only the range's first month starts at minDay, and later months start at
                        // day 1; the end of 31 is cut to the real month length by updateDayItems.
                        if (month == minMonth) {
                            updateDayItems(newValue, month, minDay, 31, longMonths, shortMonths);
                        } else {
                            updateDayItems(newValue, month, 1, 31, longMonths, shortMonths);
                        }
                    }

                } else if (newValue == minYear) {
                    monthWheel.setItems(createRange(minMonth, 12));
                    if (month > monthWheel.getItemsCount() - 1) {
                        month = monthWheel.getItemsCount() - 1;
                        monthWheel.setCurrentPosition(month);
                    }
                    month += minMonth;

                    if (month == minMonth) {
                        updateDayItems(newValue, month, minDay, 31, longMonths, shortMonths);
                    } else {
                        updateDayItems(newValue, month, 1, 31, longMonths, shortMonths);
                    }

                } else if (newValue == maxYear) {
                    monthWheel.setItems(createRange(1, maxMonth));
                    // Clamp example: December is position 11; moving to a max year with maxMonth 6
                    // leaves six items, so the position becomes 5, which is June.
                    if (month > monthWheel.getItemsCount() - 1) {
                        month = monthWheel.getItemsCount() - 1;
                        monthWheel.setCurrentPosition(month);
                    }
                    month += 1;
                    // Only the range's last month ends at maxDay.
                    if (month == maxMonth) {
                        updateDayItems(newValue, month, 1, maxDay, longMonths, shortMonths);
                    } else {
                        updateDayItems(newValue, month, 1, 31, longMonths, shortMonths);
                    }

                } else {
                    // An inner year shows all twelve months; no clamp is needed because twelve
                    // items cover any earlier position, and position + 1 is the month.
                    monthWheel.setItems(createRange(1, 12));
                    updateDayItems(newValue, monthWheel.getCurrentPosition() + 1, 1, 31, longMonths, shortMonths);
                }
            }
        };
        yearWheel.setOnValueChangedListener(listener);
    }

    /**
     * month is 0-based as in Calendar.MONTH, while the lists hold 1-based numbers. When the list
     * starts at minMonth the position is month + 1 - minMonth, so month 4 (May) with minMonth 3
     * gives position 2; when it starts at 1 the position equals month.
     */
    private void initMonthWheel(Context context, int month) {
        monthWheel = (WheelView) view.findViewById(R.id.month);
        monthWheel.setLabel(context.getString(R.string.picker_view_month));
        monthWheel.setShowCount(7);
        if (minYear == maxYear) {
            monthWheel.setItems(createRange(minMonth, maxMonth));
            monthWheel.setCurrentPosition(month + 1 - minMonth);
        } else if (selectedYear == minYear) {
            monthWheel.setItems(createRange(minMonth, 12));
            monthWheel.setCurrentPosition(month + 1 - minMonth);
        } else if (selectedYear == maxYear) {
            monthWheel.setItems(createRange(1, maxMonth));
            monthWheel.setCurrentPosition(month);
        } else {
            monthWheel.setItems(createRange(1, 12));
            monthWheel.setCurrentPosition(month);
        }

        WheelView.OnValueChangedListener listener = new WheelView.OnValueChangedListener() {

            @Override
            public void onValueChanged(WheelView wheel, int oldPosition, int newPosition, String[] items) {

                // newPosition + 1 is the month only when the list starts at 1; the min-year
                // branches below shift it by minMonth - 1, so position 2 with minMonth 3 becomes
                // 5.
                int month = newPosition + 1;
                if (minYear == maxYear) {
                    month = month + minMonth - 1;
                    if (minMonth == maxMonth) {
                        updateDayItems(selectedYear, month, minDay, maxDay, longMonths, shortMonths);
                    } else {
                        if (minMonth == month) {
                            updateDayItems(selectedYear, month, minDay, 31, longMonths, shortMonths);
                        } else if (maxMonth == month) {
                            updateDayItems(selectedYear, month, 1, maxDay, longMonths, shortMonths);
                        } else {
                            updateDayItems(selectedYear, month, 1, 31, longMonths, shortMonths);
                        }
                    }
                } else if (selectedYear == minYear) {
                    month = month + minMonth - 1;
                    if (month == minMonth) {
                        updateDayItems(selectedYear, month, minDay, 31, longMonths, shortMonths);
                    } else {
                        updateDayItems(selectedYear, month, 1, 31, longMonths, shortMonths);
                    }
                } else if (selectedYear == maxYear) {
                    if (month == maxMonth) {
                        updateDayItems(selectedYear, monthWheel.getCurrentPosition() + 1, 1, maxDay, longMonths, shortMonths);
                    } else {
                        updateDayItems(selectedYear, monthWheel.getCurrentPosition() + 1, 1, 31, longMonths, shortMonths);
                    }
                } else {
                    updateDayItems(selectedYear, month, 1, 31, longMonths, shortMonths);
                }
            }
        };
        monthWheel.setOnValueChangedListener(listener);
    }

    /**
     * month is 0-based and day is 1-based. Four cases set the first and last day: a one-month
     * range uses minDay..maxDay, the min year's first month starts at minDay, the max year's last
     * month ends at maxDay, and any other month runs from 1 to its length. The position is day
     * minus the list's first day, so minDay 10 and day 15 give position 5.
     */
    private void initDayWheel(Context context, int month, int day) {
        dayWheel = (WheelView) view.findViewById(R.id.day);
        dayWheel.setLabel(context.getString(R.string.picker_view_day));
        if (minYear == maxYear && minMonth == maxMonth) {
            if (longMonths.contains(String.valueOf(month + 1))) {
                if (maxDay > 31) {
                    // The clamped value is written back into the field, so maxDay stays capped at
                    // this month's length for every later read.
                    maxDay = 31;
                }
                dayWheel.setItems(createRange(minDay, maxDay));
            } else if (shortMonths.contains(String.valueOf(month + 1))) {
                if (maxDay > 30) {
                    maxDay = 30;
                }
                dayWheel.setItems(createRange(minDay, maxDay));
            } else {
                // && binds tighter than ||, so this is the Gregorian rule: 2024 and 2000 are leap
                // years, while 1900 and 2023 are not.
                if (selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0) {
                    if (maxDay > 29) {
                        maxDay = 29;
                    }
                    dayWheel.setItems(createRange(minDay, maxDay));
                } else {
                    if (maxDay > 28) {
                        maxDay = 28;
                    }
                    dayWheel.setItems(createRange(minDay, maxDay));
                }
            }
            dayWheel.setCurrentPosition(day - minDay);

        } else if (selectedYear == minYear && month + 1 == minMonth) {
            if (longMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setItems(createRange(minDay, 31));
            } else if (shortMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setItems(createRange(minDay, 30));
            } else {
                if (selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0) {
                    dayWheel.setItems(createRange(minDay, 29));
                } else {
                    dayWheel.setItems(createRange(minDay, 28));
                }
            }
            dayWheel.setCurrentPosition(day - minDay);

        } else if (selectedYear == maxYear && month + 1 == maxMonth) {
            if (longMonths.contains(String.valueOf(month + 1))) {
                if (maxDay > 31) {
                    maxDay = 31;
                }
                dayWheel.setItems(createRange(1, maxDay));
            } else if (shortMonths.contains(String.valueOf(month + 1))) {
                if (maxDay > 30) {
                    maxDay = 30;
                }
                dayWheel.setItems(createRange(1, maxDay));
            } else {
                if (selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0) {
                    if (maxDay > 29) {
                        maxDay = 29;
                    }
                    dayWheel.setItems(createRange(1, maxDay));
                } else {
                    if (maxDay > 28) {
                        maxDay = 28;
                    }
                    dayWheel.setItems(createRange(1, maxDay));
                }
            }
            dayWheel.setCurrentPosition(day - 1);

        } else {
            if (longMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setItems(createRange(1, 31));
            } else if (shortMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setItems(createRange(1, 30));
            } else {
                if (selectedYear % 4 == 0 && selectedYear % 100 != 0 || selectedYear % 400 == 0) {
                    dayWheel.setItems(createRange(1, 29));
                } else {
                    dayWheel.setItems(createRange(1, 28));
                }
            }

            dayWheel.setCurrentPosition(day - 1);
        }
    }

    private void initHourWheel(Context context, int hour) {
        /** 当个时间、分钟的选择 **/
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        hourWheel.setItems(createRange(0, 23));
        // The list starts at 0, so the position equals the hour; the minute wheel works the same
        // way.
        hourWheel.setCurrentPosition(hour);
        hourWheel.setLabel(context.getString(R.string.picker_view_hours));
    }

    private void initMinuteWheel(Context context, int minute) {
        minuteWheel = (WheelView) view.findViewById(R.id.min);
        minuteWheel.setItems(createRange(0, 59));
        minuteWheel.setCurrentPosition(minute);
        minuteWheel.setLabel(context.getString(R.string.picker_view_minutes));
    }

    public void setCurrentTime(int year, int month, int day, int hour, int minute) {
        Context context = view.getContext();
        // Stored before any wheel is built, because the year position and the month and day
        // branches all depend on it.
        selectedYear = year;

        // The wheel fields stay null until these calls run, so requestFocus, setCyclic and
        // getSelectedTime throw NullPointerException if they are called before setCurrentTime.
        initYearWheel(context);
        initMonthWheel(context, month);
        initDayWheel(context, month, day);
        initHourWheel(context, hour);
        initMinuteWheel(context, minute);

        // textSize is a number of parts; a local copy is scaled, so every call starts from the
        // given size: 6 gives 18 in mode 0 and 24 in mode 1. Modes other than 0-4 keep every wheel
        // visible and the size unscaled.
        int textSize = this.textSize;
        switch (mode) {
            case 0:// 日期时间
                textSize *= 3;
                break;
            case 1:// 只显示日期
                textSize *= 4;
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case 2:// 只显示时间
                textSize *= 4;
                yearWheel.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                break;
            case 3:// 不显示年份
                textSize *= 3;
                yearWheel.setVisibility(View.GONE);
                break;
            case 4:// 只显示年月
                textSize *= 4;
                dayWheel.setVisibility(View.GONE);
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        dayWheel.setTextSize(textSize);
        monthWheel.setTextSize(textSize);
        yearWheel.setTextSize(textSize);
        hourWheel.setTextSize(textSize);
        minuteWheel.setTextSize(textSize);
    }

    /**
     * Rebuilds the day list from startDay to endDay, cutting endDay to the month's length: 31, 30,
     * or 29 or 28 for February by the leap rule. The old position is kept rather than the old day,
     * and it moves to the last item only when it no longer fits; day 31 at position 30 becomes
     * position 27, day 28, on moving to February 2023.
     */
    private void updateDayItems(int year, int month, int startDay, int endDay, List<String> longMonth, List<String> shortMonth) {
        int currentDay = dayWheel.getCurrentPosition();

        if (longMonth.contains(String.valueOf(month))) {
            if (endDay > 31) {
                endDay = 31;
            }
            dayWheel.setItems(createRange(startDay, endDay));

        } else if (shortMonth.contains(String.valueOf(month))) {
            if (endDay > 30) {
                endDay = 30;
            }
            dayWheel.setItems(createRange(startDay, endDay));
        } else {
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                if (endDay > 29) {
                    endDay = 29;
                }
                dayWheel.setItems(createRange(startDay, endDay));
            } else {
                if (endDay > 28) {
                    endDay = 28;
                }
                dayWheel.setItems(createRange(startDay, endDay));
            }
        }

        if (currentDay > dayWheel.getItemsCount() - 1) {
            currentDay = dayWheel.getItemsCount() - 1;
            dayWheel.setCurrentPosition(currentDay);
        }
    }

    public void requestFocus() {
        yearWheel.requestFocus();
    }

    /**
     * @param cyclic 是否为循环滚动
     */
    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
    }

    /**
     * Builds "year-month-day hour:minute" from wheel positions, with no zero padding. The month
     * offset is minMonth only in the min year, and the day offset is minDay only when the month
     * position there is 0, which matches how the lists were built. With a min date of 2020-05-10
     * and positions 0, 0, 3, 9, 7, the result is "2020-5-13 9:7".
     */
    public String getSelectedTime() {
        StringBuilder strBuilder = new StringBuilder();
        if (selectedYear == minYear) {
            if (monthWheel.getCurrentPosition() + minMonth == minMonth) {
                strBuilder.append(yearWheel.getCurrentPosition() + minYear).append("-")
                        .append((monthWheel.getCurrentPosition() + minMonth)).append("-")
                        .append((dayWheel.getCurrentPosition() + minDay)).append(" ")
                        .append(hourWheel.getCurrentPosition()).append(":")
                        .append(minuteWheel.getCurrentPosition());
            } else {
                strBuilder.append(yearWheel.getCurrentPosition() + minYear).append("-")
                        .append((monthWheel.getCurrentPosition() + minMonth)).append("-")
                        .append((dayWheel.getCurrentPosition() + 1)).append(" ")
                        .append(hourWheel.getCurrentPosition()).append(":")
                        .append(minuteWheel.getCurrentPosition());
            }
        } else {
            strBuilder.append(yearWheel.getCurrentPosition() + minYear).append("-")
                    .append((monthWheel.getCurrentPosition() + 1)).append("-")
                    .append((dayWheel.getCurrentPosition() + 1)).append(" ")
                    .append(hourWheel.getCurrentPosition()).append(":")
                    .append(minuteWheel.getCurrentPosition());
        }
        return strBuilder.toString();
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Changes only the year bound, with no check against maxYear and no change to minMonth or
     * minDay; setMaxYear behaves the same way.
     */
    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    /**
     * Takes epoch milliseconds, read in the default time zone, and keeps only the year, the month
     * (made 1-based) and the day. The date is stored only if it lies strictly after the current
     * min date, compared by year, then month, then day; an equal or earlier date is ignored
     * without notice. With a min of 2020-05-10, 2020-05-10 is ignored and 2020-05-11 is stored.
     */
    public void setMaxDate(long date) {
        boolean isDateChange = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year > minYear) {
            isDateChange = true;
        } else if (year == minYear) {
            if (month > minMonth) {
                isDateChange = true;
            } else if (month == minMonth) {
                if (day > minDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            maxYear = year;
            maxMonth = month;
            maxDay = day;
        }
    }

    /**
     * Applies the same check and sets the same fields as the long overload, reading the Date
     * through a Calendar in the default time zone.
     */
    public void setMaxDate(Date date) {
        boolean isDateChange = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year > minYear) {
            isDateChange = true;
        } else if (year == minYear) {
            if (month > minMonth) {
                isDateChange = true;
            } else if (month == minMonth) {
                if (day > minDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            maxYear = year;
            maxMonth = month;
            maxDay = day;
        }
    }

    /**
     * Applies the same check as the other overloads, reading the fields straight from the given
     * Calendar in its own time zone.
     */
    public void setMaxDate(Calendar calendar) {
        boolean isDateChange = false;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year > minYear) {
            isDateChange = true;
        } else if (year == minYear) {
            if (month > minMonth) {
                isDateChange = true;
            } else if (month == minMonth) {
                if (day > minDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            maxYear = year;
            maxMonth = month;
            maxDay = day;
        }
    }

    /**
     * Mirrors setMaxDate: the date is stored only if it lies strictly before the current max date.
     * Against the default max of 2100-12-31, a min of 2150-01-01 is ignored, so when both bounds
     * move past the defaults, set the one that keeps them in order first.
     */
    public void setMinDate(long date) {
        boolean isDateChange = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year < maxYear) {
            isDateChange = true;
        } else if (year == maxYear) {
            if (month < maxMonth) {
                isDateChange = true;
            } else if (month == maxMonth) {
                if (day < maxDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            minYear = year;
            minMonth = month;
            minDay = day;
        }
    }

    /**
     * Applies the same check as the long overload, reading the Date through a Calendar in the
     * default time zone.
     */
    public void setMinDate(Date date) {
        boolean isDateChange = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year < maxYear) {
            isDateChange = true;
        } else if (year == maxYear) {
            if (month < maxMonth) {
                isDateChange = true;
            } else if (month == maxMonth) {
                if (day < maxDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            minYear = year;
            minMonth = month;
            minDay = day;
        }
    }

    /**
     * Applies the same check as the other overloads, reading the fields straight from the given
     * Calendar.
     */
    public void setMinDate(Calendar calendar) {
        boolean isDateChange = false;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year < maxYear) {
            isDateChange = true;
        } else if (year == maxYear) {
            if (month < maxMonth) {
                isDateChange = true;
            } else if (month == maxMonth) {
                if (day < maxDay) {
                    isDateChange = true;
                }
            }
        }

        if (isDateChange) {
            minYear = year;
            minMonth = month;
            minDay = day;
        }
    }

    /**
     * Returns an inclusive range as strings, so (5, 9) gives "5" to "9". An end equal to start - 1
     * yields an empty array, and a lower end gives a negative size and a
     * NegativeArraySizeException.
     */
    private String[] createRange(int start, int end) {
        String[] array = new String[end - start + 1];
        for (int i = start; i <= end; i++) {
            array[i - start] = String.valueOf(i);
        }
        return array;
    }


}
