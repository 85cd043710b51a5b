/*
 * Turns a name/value string pair into a typed parameter. parseType maps several alias spellings
 * onto one ParamType constant. The two-argument constructor then uses that type to decide whether
 * the value string is read as a boolean flag, an integer or a double. The literal text "null"
 * marks the parameter as not valid instead of being parsed. For numeric types, flag is also set
 * whenever the parsed number is positive, so callers can test flag the same way for every kind.
 */
package app.device;

import android.util.Log;

import java.io.Serializable;

public class DeviceParameter implements Serializable {

	public String name;
	public String value;
	public boolean flag;
	/**
	 * Starts true and is cleared only when the constructor receives the text "null" for a type it
	 * parses.
	 */
	public boolean valid = true;
	
	public enum ParamType {correction, mode, openWindow, openValve, requestTemperature, openWindowSensitivity, openWindowOffTime,rollDown,
	rollUp,on,up,battery,brightness,temperatureIn,temperatureOut,temperature,get_temperature,set_temperature,blue,green,red,demo,unknown,locked, invalid, speedFan, delay, whiteBalance, automat, combi, motor,
		direction, doors, tamper, controll, heating, cooling, power, setTime, increaseSetTime, decreaseSetTime, sensor, validitySensors, error, detect, disarm, alarm, plan, chstate, openState};
	
	public ParamType type;
	

	public double doubleValue;
	public int intValue;
	
	/**
	 * Compares exact, case-sensitive strings in order, and the first match wins. For example,
	 * "t_act" gives temperature and "up" gives rollUp. Any text not listed gives unknown rather
	 * than null. A null typ throws NullPointerException at the first equals call.
	 */
	public static ParamType parseType(String typ){
		
		if (typ.equals("on") || typ.equals("rele")){
			return ParamType.on;
		} else if (typ.equals("battery") || typ.equals("baterry")){
			return ParamType.battery;
		} else if (typ.equals("brightness")){
			return ParamType.brightness;
		} else if ((typ.equals("temperature OUT") || typ.equals("temperature_out"))){
			return ParamType.temperatureOut;
		} else if ((typ.equals("temperature") || typ.equals("t_act") || typ.equals("actual_temp"))){
			return ParamType.temperature;
		} else if ((typ.equals("temperature IN") || typ.equals("temperature_in"))){
			return ParamType.temperatureIn;
		} else if (typ.equals("blue")) {
			return ParamType.blue;
		} else if (typ.equals("green")) {
			return ParamType.green;
		} else if (typ.equals("red")) {
			return ParamType.red;
		} else if (typ.equals("demo")) {
			return ParamType.demo;
		} else if ((typ.equals("roll up") || typ.equals("up"))) {
			return ParamType.rollUp;
		} else if ((typ.equals("roll down") || typ.equals("down"))) {
			return ParamType.rollDown;
		} else if ((typ.equals("open window") || typ.equals("open_window"))) {
			return ParamType.openWindow;
		} else if ((typ.equals("open valve") || typ.equals("open_valve"))) {
			return ParamType.openValve;
		} else if ((typ.equals("requested temperature") || typ.equals("t_set"))) {
			return ParamType.requestTemperature;
		} else if ((typ.equals("open window sensitivity") || typ.equals("sens"))) {
			return ParamType.openWindowSensitivity;
		} else if ((typ.equals("open window off time") || typ.equals("time"))) {
			return ParamType.openWindowOffTime;
		} else if (typ.equals("mode")) {
			return ParamType.mode;
		} else if (typ.equals("controll")) {
			return ParamType.controll;
		} else if (typ.equals("correction")) {
			return ParamType.correction;
		} else if (typ.equals("locked")) {
			return ParamType.locked;
		} else if (typ.equals("heating")) {
			return ParamType.heating;
		} else if (typ.equals("cooling")) {
			return ParamType.cooling;
		} else if (typ.equals("get temperature")) {
			return ParamType.get_temperature;
		} else if (typ.equals("set temperature")) {
			return ParamType.set_temperature;
		} else if(typ.equals("speed fan")) {
			return ParamType.speedFan;
		} else if(typ.equals("delay")) {
			return ParamType.delay;
		} else if (typ.equals("white balance") || typ.equals("white")){
			return ParamType.whiteBalance;
		} else if(typ.equals("automat")) {
			return ParamType.automat;
		} else if(typ.equals("combi")) {
			return ParamType.combi;
		} else if(typ.equals("motor")) {
			return ParamType.motor;
		} else if(typ.equals("direction")) {
			return ParamType.direction;
		} else if(typ.equals("doors") || typ.equals("position")) {
			return ParamType.doors;
		} else if(typ.equals("tamper")) {
			return ParamType.tamper;
		} else if(typ.equals("power")) {
			return ParamType.power;
		} else if (typ.equals("set time") || typ.equals("set_time")){
			return ParamType.setTime;
		} else if (typ.equals("increase: set time")){
			return ParamType.increaseSetTime;
		} else if (typ.equals("decrease: set time")){
			return ParamType.decreaseSetTime;
		} else if (typ.equals("sensor")){
			return ParamType.sensor;
		} else if (typ.equals("validity sensors")){
			return ParamType.validitySensors;
		} else if (typ.equals("error")){
			return ParamType.error;
		} else if (typ.equals("water") || typ.equals("detect") || typ.equals("contact") || typ.equals("magnet") || typ.equals("motion")){
			return ParamType.detect;
		} else if (typ.equals("disarm") || typ.equals("disarmed")){
			return ParamType.disarm;
		} else if(typ.equals("alarm")) {
			return ParamType.alarm;
		} else if(typ.equals("plan")) {
			return ParamType.plan;
		} else if(typ.equals("ch_state")) {
			return ParamType.chstate;
		} else if(typ.equals("open state") || typ.equals("open_state")) {
			return ParamType.openState;
		} else
			return ParamType.unknown;
		
	}

	@Override public String toString() {
		return type.name();
	}
	
	public DeviceParameter() {
	}
	
	/**
	 * For the name "invalid" it returns early. That leaves name and value null and flag false,
	 * while valid stays true.
	 */
	public DeviceParameter(String aname, String evalue) {
	
		if (aname.equals("invalid")) {
			type = ParamType.invalid;
			return;
		}
		name = aname;
		value = evalue;
		type = DeviceParameter.parseType(aname);
		
		if (type == null) {
			Log.e(DeviceParameter.class.toString(), "Error");
			return;
		}
					
		switch (type) {
			case on:
			case up:
			case battery:
			case demo:
			case rollDown:
			case rollUp:
			case openWindow:
			case locked:
			case disarm:
			case heating:
			case cooling:
			case delay:
			case automat:
			case motor:
			case error:
			case detect:
			case alarm:
			case plan:{
				// "0" and "1" are handled explicitly because Boolean.parseBoolean accepts only
				// "true" (any case). Any other text, such as "yes", gives false.
				if (!evalue.equals("null")) {
					if (evalue.equals("0")) {
						flag = false;
					} else if (evalue.equals("1")) {
						flag = true;
					} else {
						flag = Boolean.parseBoolean(evalue);
					}
				} else {
					valid = false;
				}
				break;
			}
	        case openState:
	        case chstate:
	        case red: 
	        case blue: 
	        case green:
	        case brightness:
	        case mode:
	        case controll:
	        case speedFan:
	        case openWindowSensitivity:
	        case openWindowOffTime:
	        case power:
	        case setTime:
	        case increaseSetTime:
	        case decreaseSetTime:
	        case doors: {
	        	if (!evalue.equals("null")) {
					// Integer.valueOf throws NumberFormatException for text such as "1.5", and the
					// exception propagates out of the constructor.
					intValue = Integer.valueOf(evalue);
				} else {
					valid = false;
				}
				// For example, "3" gives intValue 3 and flag true, while "0", "-2" or "null" leave
				// flag false.
				if (intValue > 0) flag = true;
	            break;
	        }
	        case temperature:
	    	case temperatureIn: 
	        case temperatureOut: 
	    	case  openValve:
	        case requestTemperature: 
	        case correction:
	        case combi: {
	        	if (!evalue.equals("null")) {
					// Double.valueOf accepts text such as "21.5" and throws NumberFormatException
					// on non-numeric text.
					doubleValue = Double.valueOf(evalue);
				} else {
					valid = false;
				}
				// A reading such as "-3.0" or "0" leaves flag false, even though the parameter
				// stays valid.
				if (doubleValue > 0) flag = true;
	        	break;
	        }
	        // This covers get_temperature, set_temperature, whiteBalance, direction, tamper,
	        // sensor, validitySensors, unknown and invalid. For these only name and value are
	        // stored, and a "null" value does not clear valid.
	        default: {
	        }
	        	
	    }
		
	}
	
}
