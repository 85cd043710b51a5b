/*
 * Callback taking one of three schedule actions plus any number of arguments.
 */
package app.callback;

public interface ScheduleHandler {
    enum ScheduleAction {
        addCurrentDaySchedule,addNextDaySchedule,deleteTimeSchedule
    }

    void handleScheduleAction(ScheduleAction value, Object...args);
}
