/* Stand-in for the host. */
package com.ibm.workplace.ui.widgets.calendar;

/** How many days a calendar shows. */
public enum CalendarDisplayMode
{
    /** One day. */
    ONE_DAY
}
