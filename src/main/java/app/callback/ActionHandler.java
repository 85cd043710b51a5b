/*
 * Callback contract for passing either one value or several arguments to a handler, keyed by one
 * of the fixed action keys in the nested enum.
 */
package app.callback;

public interface ActionHandler {
    enum ActionKey {
        actor,deviceType,floorplans,cameraType,rooms,roomType,sceneActions,addCurrentDaySchedule,addNextDaySchedule,deleteTimeSchedule,
        elanList,contactType,days,fromTime,toTime,findRooms,led,styleControll,eleType,eleTarif,energySensorPicker,currency,temperature,
        energyOffset,energyPrice,cloudDevice,iconSceneType,energyPriceT1,energyPriceT2,energyPriceT3,energyPriceT4,fileType,energyUsedDevices
    }

    void handleAction(ActionKey key, Object value);
    void handleActions(ActionKey key,Object...arguments);
}
