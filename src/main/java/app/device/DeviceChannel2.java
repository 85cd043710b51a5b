/*
 * Holds one serializable device channel: its identity fields and three arrays of read points,
 * write points and value fields. It also offers static helpers that classify a channel and send
 * commands to it through the shared CloudRpcClient instance. getKind and isSensor check the
 * channel type first, then check which write data points exist using findDataPoint.
 * sendChannelState picks the points and fields for each type, builds a numeric command with
 * BitWord.toLong, and sends either one state or an array of field-level/value pairs. Some branches
 * write new values into the timestamp fields of points before sending, so later calls see those
 * stored values.
 */
package app.device;

import app.database.ChannelEvents;
import app.network.CloudRpcClient;
import java.io.Serializable;

public class DeviceChannel2 implements Serializable {

	public enum DeviceType {
		notDefined("notDefined"),
		tsensor("tsensor"),
		dimmer("dimmer"),
		rgba("rgba"),
		white_led("white_led"),
		rf_blinds("rf_blinds"),
		switchOnOff("switch"),
		heat_cool_area("heat_cool_area"),
		magnetic_detector("magnetic_detector"),
		msensor("msensor"),
		fsensor("fsensor"),
		gate("gate");


		/**
		 * The label is public and can be changed. Enum constants are single shared instances, so a
		 * change made through setLabel or this field is seen everywhere that constant is used.
		 */
		public String _label;
		DeviceType(String label) {
			_label = label;
		}

		public String getLabel() {
			return _label;
		}

		/**
		 * Returns this so the call can be chained, as fromLabel does when it relabels notDefined.
		 */
		public DeviceType setLabel(String label) {
			_label = label;
			return this;
		}

		// unknown labels map to notDefined, which then carries that label
		public static DeviceType fromLabel(String labelName) {
		    // Matching compares each constant's current label. Example: fromLabel("xyz") relabels
		    // notDefined to "xyz", and a later fromLabel("xyz") then finds notDefined in this
		    // loop. switchOnOff matches "switch", not its constant name.
		    for (DeviceType type : DeviceType.values()) {
				if (type.getLabel().equals(labelName)) return type;
			}
			notDefined.setLabel(labelName);
			return notDefined;
		}
	}

	public String deviceId;
	public String serialNumber;
	public int index;
	public DeviceType type;
	public String label; // channel name
	public boolean disabled = false;    // no state is sent while set
	public String address;
	public Device.DeviceIcon config;
	public long timestamp;

	public boolean changed = false;
	public boolean inWidget = false;
	public long id;

	/**
	 * getKind returns only some of these values: detector, gate, invalid, bool, shutters, white,
	 * rgb, integer, the four heat kinds and noAction.
	 */
	public enum ChannelKind  {
		rgb,shutters,noAction,integer,bool,invalid,heatThermoVentil, heatCollArea,heatReal,heatTwoTemp,
		tv,white,gate,safeon,detector;
	}

	/**
	 * Detector and gate types are decided by type alone. Every other type is classified by probing
	 * write points in a fixed order, and the first match wins. Example: a channel with both on and
	 * brightness points is bool. A channel with brightness, whiteBalance and red is white, because
	 * white is tested before rgb. Read points are never consulted.
	 */
	public static ChannelKind getKind(DeviceChannel2 channel) {
		if ((channel.type == DeviceType.magnetic_detector)||(channel.type == DeviceType.msensor)||(channel.type == DeviceType.fsensor)) {
			return  ChannelKind.detector;
		} else if (channel.type == DeviceType.gate){
			return  ChannelKind.gate;
		} else {
			// An invalid write point overrides every other point the channel has.
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.invalid) != null) return  ChannelKind.invalid;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.on) != null) return  ChannelKind.bool;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.rollUp) != null) return ChannelKind.shutters;
			if ((channel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness) != null)&&(channel.getWriteDataPoint(DeviceState.DeviceAttribute.whiteBalance) != null)) return ChannelKind.white;
			if ((channel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness) != null)&&(channel.getWriteDataPoint(DeviceState.DeviceAttribute.red) != null))  return ChannelKind.rgb;
			// Brightness alone means integer; this test must stay after the white and rgb tests,
			// which also need brightness.
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness) != null) return ChannelKind.integer;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.power) != null) return ChannelKind.heatCollArea;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.temperatures) != null) return ChannelKind.heatThermoVentil;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.temperature) != null) return ChannelKind.heatReal;
			if (channel.getWriteDataPoint(DeviceState.DeviceAttribute.temperatureIN) != null) return ChannelKind.heatTwoTemp;
		}

		// Also reached when writeDataPoints is null or holds none of the probed attributes.
		return ChannelKind.noAction;
	}

	// toggles the channel (or applies startValue when isIncrease) and sends the resulting state
	public static void sendChannelState(DeviceChannel2 deviceChannel, boolean isIncrease, long startValue) {
		// Each case assigns these before reading them. A type with no case, such as gate or
		// notDefined, sends nothing. A null type throws when the switch evaluates it.
		DeviceState statePoint;
		FunctionValue valuePoint;
		// Thermostat-area and temperature-sensor channels, and disabled channels, return before
		// any lookup or send.
		if ((deviceChannel.type == DeviceType.heat_cool_area)||(deviceChannel.type == DeviceType.tsensor)) return;
		if (deviceChannel.disabled) return;
		switch (deviceChannel.type) {
			case switchOnOff:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.on);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.on);
				// Without both the write point and the value field there is nothing to address, so
				// nothing is sent.
				if ((statePoint==null)||(valuePoint==null)) return;
				long newValue = 0;
				// A disabled point always gets command 0. Otherwise the current status is
				// inverted: status 3 gives 0, status 0 gives 1. When isIncrease is set, a
				// non-negative startValue is sent instead, or the isActive state is toggled, with
				// the third build flag set.
				if (!statePoint.enabled) {
				    newValue = BitWord.toLong(statePoint.buildCommand(0,false, false));
				} else {
					newValue = BitWord.toLong(statePoint.buildCommand((statePoint.readStatus(false)>0)?0:1,false, false));
					if (isIncrease) {
						if (startValue>=0) newValue = BitWord.toLong(statePoint.buildCommand(startValue,false, true));
						else newValue = BitWord.toLong(statePoint.buildCommand(statePoint.isActive()?0:1,false, true));
					}
				}
				// The value field's level selects which function on the device receives the
				// command.
				CloudRpcClient.INSTANCE.setDeviceState(1, deviceChannel.deviceId, valuePoint.level,	newValue, null, null);
				break;
			case dimmer:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.brightness);
				if ((statePoint==null)||(valuePoint==null)) return;
				long newLevel = 0;
				if (!statePoint.enabled) {
					newLevel = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
				} else {
					// A lit dimmer is switched off and ChannelEvents is notified. An unlit one is
					// switched on at 100 by default. If the read point holds a previous level from
					// 1 to 255, that level is used instead. Example: a stored level of 180 builds
					// the command from the read point with 180.
					if (statePoint.readLevel(false,false)>0) {
						newLevel = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
						ChannelEvents.notifyChanged(deviceChannel);
					} else {
						newLevel = BitWord.toLong(statePoint.buildWithFlags(100,false, false, false));
						DeviceState storeLevel = deviceChannel.getReadDataPoint(DeviceState.DeviceAttribute.brightness);
						if (storeLevel!=null) {
							int lastLevel = storeLevel.readLevel(false, false);
							if ((lastLevel!=0)&&(lastLevel <=255)) {
								newLevel = BitWord.toLong(storeLevel.buildWithFlags(lastLevel, false, false, false));
							}
						}
					}
					// When isIncrease is set, the on/off result above is replaced, using the same
					// write point looked up again.
					if (isIncrease) {
						statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
						if (startValue >= 0) newLevel = BitWord.toLong(statePoint.buildWithFlags(startValue,false, true, false));
						else newLevel = BitWord.toLong(statePoint.buildWithFlags(statePoint.isActive() ? 0 : 1, false, true, false));
					}
				}
				CloudRpcClient.INSTANCE.setDeviceState(1, deviceChannel.deviceId, valuePoint.level,	newLevel, null, null);
				break;
			case white_led:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.brightness);
				DeviceState tempPoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.whiteBalance);
				FunctionValue tempValue = deviceChannel.getValueField(FunctionValue.FunctionType.whiteBalance);
				if ((statePoint==null)||(valuePoint==null)||
						(tempPoint == null)||(tempValue == null)) return;
				long value2 = 0;
				// Only when both the brightness point and the white balance point are disabled is
				// a plain 0 sent. Otherwise the logic matches the dimmer, except that the default
				// on-level is 255.
				if ((!statePoint.enabled)&&(!tempPoint.enabled)) {
					value2 = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
				} else {
					if (statePoint.readLevel(false,false)>0) {
						value2 = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
						ChannelEvents.notifyChanged(deviceChannel);
					} else {
						value2 = BitWord.toLong(statePoint.buildWithFlags(255,false, false, false));
						DeviceState storeLevel = deviceChannel.getReadDataPoint(DeviceState.DeviceAttribute.brightness);
						if (storeLevel!=null) {
							int lastLevel = storeLevel.readLevel(false, false);
							if ((lastLevel!=0)&&(lastLevel <=255)) {
								value2 = BitWord.toLong(storeLevel.buildWithFlags(lastLevel, false, false, false));
							}
						}
					}
					if (isIncrease) {
						statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
						if (startValue >= 0) value2 = BitWord.toLong(statePoint.buildWithFlags(startValue,false, true, false));
						else value2 = BitWord.toLong(statePoint.buildWithFlags(statePoint.isActive() ? 0 : 1, false, true, false));
					}
				}
				// The white balance value sent is this point's timestamp, clamped into 10..255 and
				// stored back on the point. Example: 4 becomes 10 and 300 becomes 255.
				if (tempPoint.timestamp<10) tempPoint.timestamp = 10;
				if (tempPoint.timestamp>255) tempPoint.timestamp = 255;
				// Pairs are sent as field level then value: white balance first, then brightness,
				// under the type label.
				CloudRpcClient.INSTANCE.setDeviceStates(1, deviceChannel.deviceId, deviceChannel.type.getLabel(),new long[]{tempValue.level, tempPoint.timestamp, valuePoint.level, value2}, null, null);
				break;
			case rgba:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.brightness);
				DeviceState redState = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.red);
				FunctionValue redValue = deviceChannel.getValueField(FunctionValue.FunctionType.red);
				DeviceState greenState = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.green);
				FunctionValue greenValue = deviceChannel.getValueField(FunctionValue.FunctionType.green);
				DeviceState blueState = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.blue);
				FunctionValue blueValue = deviceChannel.getValueField(FunctionValue.FunctionType.blue);
				if ((statePoint==null)||(valuePoint==null)||
						(redValue == null)||(redState == null)||
						(greenValue == null)||(greenState == null)||
						(blueValue == null)||(blueState == null)) return;
				long valueBrightness = 0;
				if ((!statePoint.enabled)&&(!redState.enabled)&&(!greenState.enabled)&&(!blueState.enabled)) {
					valueBrightness = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
					redState.timestamp = BitWord.toLong(redState.buildWithFlags(255,false, false, false));
					greenState.timestamp = BitWord.toLong(greenState.buildWithFlags(255,false, false, false));
					blueState.timestamp = BitWord.toLong(blueState.buildWithFlags(255,false, false, false));
				} else {
					if (statePoint.readLevel(false,false)>0) {
						valueBrightness = BitWord.toLong(statePoint.buildWithFlags(0,false, false, false));
						ChannelEvents.notifyChanged(deviceChannel);
					} else {
						valueBrightness = BitWord.toLong(statePoint.buildWithFlags(255,false, false, false));
						DeviceState storeLevel = deviceChannel.getReadDataPoint(DeviceState.DeviceAttribute.brightness);
						if (storeLevel!=null) {
							int lastLevel = storeLevel.readLevel(false, false);
							if ((lastLevel!=0)&&(lastLevel <=255)) {
								valueBrightness = BitWord.toLong(storeLevel.buildWithFlags(lastLevel, false, false, false));
							}
						}
					}
					if (isIncrease) {
						statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.brightness);
						if (startValue >= 0) valueBrightness = BitWord.toLong(statePoint.buildWithFlags(startValue,false, true, false));
						else valueBrightness = BitWord.toLong(statePoint.buildWithFlags(statePoint.isActive() ? 0 : 1, false, true, false));
					}
					// when no colour level is usable, the unusable ones are set to full (255)
					if (
							((redState.readLevel(false,false)==0)||(redState.readLevel(false,false)>255)) &&
							((greenState.readLevel(false,false)==0)||(greenState.readLevel(false,false)>255)) &&
							((blueState.readLevel(false,false)==0)||(blueState.readLevel(false,false)>255))
					) {
						// The enclosing test requires all three colours to read 0 or above 255.
						// Given the same readings, each of these inner checks passes, so all three
						// colours are reset to 255.
						if ((redState.readLevel(false, false) == 0) || (redState.readLevel(false, false) > 255)) {
							redState.timestamp = BitWord.toLong(redState.buildWithFlags(255, false, false, false));
						}
						if ((greenState.readLevel(false, false) == 0) || (greenState.readLevel(false, false) > 255)) {
							greenState.timestamp = BitWord.toLong(greenState.buildWithFlags(255, false, false, false));
						}
						if ((blueState.readLevel(false, false) == 0) || (blueState.readLevel(false, false) > 255)) {
							blueState.timestamp = BitWord.toLong(blueState.buildWithFlags(255, false, false, false));
						}
					}
				}
				// Colour values are taken from the points' timestamp fields, so a colour not reset
				// in this call sends whatever value its timestamp already holds. The pair order is
				// red, green, blue, then brightness.
				CloudRpcClient.INSTANCE.setDeviceStates(1, deviceChannel.deviceId, deviceChannel.type.getLabel(),new long[]{redValue.level, redState.timestamp, greenValue.level, greenState.timestamp, blueValue.level, blueState.timestamp, valuePoint.level, valueBrightness}, null, null);
				break;
			case rf_blinds:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.rollUp);
				DeviceState stateDown = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.rollDown);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.rollUp);
				FunctionValue downValue = deviceChannel.getValueField(FunctionValue.FunctionType.rollDown);
				if ((valuePoint==null)||(downValue == null)||(statePoint==null)||(stateDown==null)) return;
				int functionLevel;
				// newValue is the local declared in the switchOnOff case. It stays in scope for
				// the whole switch block but must be assigned in each case before it is read.
				if (!statePoint.enabled) {
					newValue = BitWord.toLong(stateDown.buildAlternate(0, false, false));
					functionLevel = valuePoint.level;
				} else {
					// The command is always built on the rollDown point. A position of 0 sends it
					// to the rollUp field, any other position sends it to the rollDown field. With
					// isIncrease, the rollDown field is always used.
					if (statePoint.readPosition(false,false) == 0) {
						newValue = BitWord.toLong(stateDown.buildAlternate(1, false, false));
						functionLevel = valuePoint.level;
					} else {
						newValue = BitWord.toLong(stateDown.buildAlternate(1, false, false));
						functionLevel = downValue.level;
					}
					if (isIncrease) {
						if (startValue >= 0)
							newValue = BitWord.toLong(stateDown.buildAlternate(startValue, false, true));
						else newValue = BitWord.toLong(stateDown.buildAlternate(stateDown.isActive() ? 0 : 1, false, true));
						functionLevel = downValue.level;
					}
				}
				// functionLevel, not the command value, decides whether the blinds' up or down
				// function is driven.
				CloudRpcClient.INSTANCE.setDeviceState(1, deviceChannel.deviceId, functionLevel,	newValue, null, null);
				break;
			case magnetic_detector:
			case msensor:
			case fsensor:
				statePoint = deviceChannel.getWriteDataPoint(DeviceState.DeviceAttribute.state);
				valuePoint = deviceChannel.getValueField(FunctionValue.FunctionType.state);
				if ((statePoint==null)||(valuePoint==null)) return;

				// A disabled point sends 0. Otherwise the command follows the alarm flag: an alarm
				// above 0 sends 1, an alarm of 0 sends 0.
				if (!statePoint.enabled) {
					newValue = BitWord.toLong(statePoint.buildToggle(0,false));
				} else {
					int alarm = statePoint.readChannel(DeviceState.DeviceAttribute.alarm);
					newValue = BitWord.toLong(statePoint.buildToggle((alarm>0)?1:0,false));
				}
				CloudRpcClient.INSTANCE.setDeviceState(1, deviceChannel.deviceId, valuePoint.level,	newValue, null, null);
				break;
		}

	}

	/**
	 * A battery value of 0 counts as low. Detectors read the flag with readChannel and gates with
	 * readField, both from the state write point. Thermostat channels read it from the state
	 * point, two-temperature channels from the temperatureOUT point, and single-temperature
	 * channels from the temperature point itself. Any other channel reports false.
	 */
	public boolean isBatteryLow() {
		if ((this.type == DeviceType.magnetic_detector)||(this.type == DeviceType.msensor)||(this.type == DeviceType.fsensor))
			return getWriteDataPoint(DeviceState.DeviceAttribute.state).readChannel(DeviceState.DeviceAttribute.battery) == 0;
		else if (this.type == DeviceType.gate) {
			return getWriteDataPoint(DeviceState.DeviceAttribute.state).readField(DeviceState.DeviceAttribute.battery) == 0;
		}
		else {
			DeviceState point = getWriteDataPoint(DeviceState.DeviceAttribute.temperatures);
			if (point != null) {
				point = getWriteDataPoint(DeviceState.DeviceAttribute.state);
				return point != null && point.readSetting(DeviceState.DeviceAttribute.battery) == 0;
			} else {
				point = getWriteDataPoint(DeviceState.DeviceAttribute.temperatureIN);
				if (point != null) {
					point = getWriteDataPoint(DeviceState.DeviceAttribute.temperatureOUT);
					return point != null && point.readState(DeviceState.DeviceAttribute.battery) == 0;
				} else {
					point = getWriteDataPoint(DeviceState.DeviceAttribute.temperature);
					if (point != null) return point.readValue(DeviceState.DeviceAttribute.battery) == 0;
				}
			}
		}
		return false;
	}

	/**
	 * Accepts the same channel shapes that isBatteryLow inspects: the detector and gate types, or
	 * any of the three temperature write points.
	 */
	public boolean isSensor (){
		if ((this.type == DeviceType.magnetic_detector)||(this.type == DeviceType.msensor)||(this.type == DeviceType.fsensor)||(this.type == DeviceType.gate)) return true;
		DeviceState point = getWriteDataPoint(DeviceState.DeviceAttribute.temperatures);
		if (point != null) return true;
		point = getWriteDataPoint(DeviceState.DeviceAttribute.temperatureIN);
		if (point != null) return true;
		point = getWriteDataPoint(DeviceState.DeviceAttribute.temperature);
		if (point != null) return true;
		return false;
	}

	/**
	 * A non-null array takes precedence and is sent as pairs under the type label. Otherwise index
	 * -1 means there is no single value to send, and no call is made.
	 */
	public static void sendValues(DeviceChannel2 deviceChannel, long[] arr, int index, long value) {
		if (arr != null) {
			CloudRpcClient.INSTANCE.setDeviceStates(1, deviceChannel.deviceId, deviceChannel.type.getLabel(), arr, null, null);
		} else if (index != -1) {
			CloudRpcClient.INSTANCE.setDeviceState(1, deviceChannel.deviceId, index, value, null, null);
		}

	}

	/**
	 * Lookups treat each array as filled from the front. The first null entry ends the search, so
	 * entries after a gap are never found.
	 */
	public DeviceState[] readDataPoints;
	public DeviceState[] writeDataPoints;
	public FunctionValue[] valueFields;

	/**
	 * Returns the first field whose type matches, or null when the array is missing or no earlier
	 * entry matches.
	 */
	public FunctionValue getValueField(FunctionValue.FunctionType type) {
		return findValueField(type, this.valueFields);
	}

	// finds one value field; the search stops at the first null entry
	public final FunctionValue findValueField(FunctionValue.FunctionType type, FunctionValue [] fields) {
		if (fields == null) return null;
		for (FunctionValue point : fields) {
			if (point == null) return null;
			// When a type appears more than once, only the first entry is ever returned.
			if (point.type == type) return point;
		}
		return null;
	}

	// finds a data point among the read points
	public DeviceState getReadDataPoint(DeviceState.DeviceAttribute type) {
		return findDataPoint(type, this.readDataPoints);
	}

	// finds a data point among the write points
	public DeviceState getWriteDataPoint(DeviceState.DeviceAttribute type) {
	    return findDataPoint(type, this.writeDataPoints);
	}

	// finds one data point; the search stops at the first null entry
	public final DeviceState findDataPoint(DeviceState.DeviceAttribute type, DeviceState [] points) {
		if (points == null) return null;
		for (DeviceState point : points) {
			if (point == null) return null;
			// The first point of the given attribute wins; later duplicates are ignored. getKind,
			// isSensor and isBatteryLow all rely on a null result meaning the attribute is absent.
			if (point.type == type) return point;
		}
		return null;
	}
}
