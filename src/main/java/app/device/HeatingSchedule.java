/*
 * Models a weekly heating program: seven day schedules, each an ordered list of mode slots
 * covering minutes 0 to 1440, plus numbered temperature levels with min/max values. Slots are read
 * as durations, and computeBounds turns them into start/end minutes. Edits go through insertSlot
 * to addSlot or replaceSlot, which move neighbouring bounds and then call normalize. normalize
 * drops empty slots, merges adjacent slots of equal mode and records the resulting bounds as
 * originals, which later shifts compare against. parseDays and parseSteps build the arrays from
 * JSON text.
 */
package app.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.util.ServerLimits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the 7 day by day plannings of the week and the 4 temperature levels.
 * 
 * For a given day, the time line is covered slot by slot, a new slot starting where the previous ends.
 * 
 */
public class HeatingSchedule implements Serializable {
	
	public String type;
	public String version;
	public String updated;
	
	public TempStep[] temperatureSteps = new TempStep[4];
	public DaySchedule[] days;
	public String title;
	public double hysteresis;
	
	/**
	 * Maps 0 to monday through 6 to sunday, and any other value to monday. The match is by
	 * dayName, so the order of days does not matter. Returns null when there are no days or no
	 * name matches.
	 */
	public DaySchedule getDay(int day){
		
		if (days == null) return null;
		
		String d;
		switch (day) {
		case 0: d = "monday"; break;
		case 1: d = "tuesday"; break;
		case 2: d = "wednesday"; break;
		case 3: d = "thursday"; break;
		case 4: d = "friday"; break;
		case 5: d = "saturday"; break;
		case 6: d = "sunday"; break;
		default: d = "monday"; break;
		}
		
		for (DaySchedule s: days){
			if (s.dayName.equals(d))
				return s;
		}
		
		return null;
		
	}
	
	/**
	 * Searches by the level field, not by array position, so it works whatever order the steps are
	 * in; returns null if no step has that level.
	 */
	public TempStep getStep(int level){
		
		if (this.temperatureSteps == null) return null;
		for (TempStep s:temperatureSteps){
			if (s.level==level) return s;
		}
		return null;
	}
	
	public static class TempStep implements Comparable<TempStep>, Serializable{
		
		public int level;
		public double minTemp;
		public double maxTemp;
		
		@Override
		public int compareTo(TempStep another) {
	        // Orders steps by ascending level; Arrays.sort in parseSteps relies on this.
	        return this.level - another.level;
	    }

		public TempStep() {

		}
		
		public TempStep(int level, double min, double max) {
			this.level = level;
			this.minTemp = min;
			this.maxTemp = max;
		}
	}
	
	public static class TimeSlot implements Serializable{
		public int mode;
		/** minutes*/
		public int duration;
		
		/** start as of the last normalization */
		public int originalStart;
		/** end as of the last normalization */
		public int originalEnd;
		
		/** computed dynamically, minutes after midnight*/
		public int start;
		/** computed dynamically, minutes after midnight, not inclusive*/
		public int end;
		
		public TimeSlot() {
		}
		
		public TimeSlot(int mode, int duration) {
			this.mode = mode;
			this.duration = duration;
		}
	}
	
	public static class DaySchedule implements Serializable{
		
		public String dayName;
		public ArrayList<TimeSlot> slots;
		
		public DaySchedule() {
			
		}
		
		/**
		 * Forward walks from startShifting down to index 1, setting the end of the nearest earlier
		 * non-empty slot to the current slot's start, never below that slot's own start. An empty
		 * slot is passed over unless the earlier slot has grown past its originalEnd, in which
		 * case the empty slot is stretched to end at the edited slot's start. The backward branch
		 * mirrors this toward the last slot using originalStart. startShifting must be a valid
		 * index, or slots.get throws.
		 */
		public void shiftSlots(boolean forward, int startShifting) {
			
			TimeSlot editedSlot;
			int shiftIdx = startShifting;
			editedSlot = slots.get(startShifting);
			
			if (forward) {
				for(; shiftIdx >= 1; shiftIdx--) {
					TimeSlot shiftedSlot = slots.get(shiftIdx);
					TimeSlot prev = findSlotBefore(shiftIdx - 1);
					if (shiftedSlot.end == shiftedSlot.start) {
						//handle shifting of skipped slots here
						if (prev.end <= prev.originalEnd)
							continue;
						shiftedSlot.end = editedSlot.start;
					}
					prev.end = shiftedSlot.start;
					if(prev.end < prev.start)
						prev.end = prev.start;
				}
			}
			else {
				for(; shiftIdx < slots.size() - 1; shiftIdx++) {
					TimeSlot shiftedSlot = slots.get(shiftIdx);
					TimeSlot next = findSlotAfter(shiftIdx + 1);
					if (shiftedSlot.end == shiftedSlot.start) {
						if (next.start >= next.originalStart)
							continue;
						shiftedSlot.start = editedSlot.end;
					}
					next.start = shiftedSlot.end;
					if(next.start > next.end)
						next.start = next.end;
				}
			}
		}
		
		public DaySchedule(String day) {
			this.dayName = day;
			slots = new ArrayList<TimeSlot>();
			// Only duration is set here; computeBounds must run before start/end are meaningful.
			slots.add(new TimeSlot(MODE_AUTO, 24 * 60));
		}

		/**
		 * Bounds are running sums of durations, so durations 360 and 1080 give [0,360) and
		 * [360,1440). Originals are reset to match.
		 */
		public void computeBounds(){
			int start = 0;
			for (TimeSlot slot:slots){
				slot.originalStart = start;
				slot.start = start;
				slot.originalEnd = slot.end = start + slot.duration;
				start = slot.end;
			}
		}
		
		public static final int MODE_AUTO = 1;
		
		/**
		 * Sets the slot to auto so normalize can merge it with auto neighbours. Both paths return
		 * -1, because normalize(-1) never changes the index; a null index throws on unboxing.
		 */
		public int selectSlot(Integer index) {
			if (index == 0 && slots.size() == 1) {
				return -1;
			}
			slots.get(index).mode = MODE_AUTO;
			return normalize(-1 /*no slot selected yet*/);
		}
		
		/**
		 * Inserts a new slot in the existing model, recomputing all time bounds of existing slots.
		 * Without a current selection (-1) the slot is added, otherwise it replaces the selected slot.
		 * 
		 * @return index of the selected slot after normalization
		 */
		public int insertSlot(TimeSlot editingSlot, int currentSelection) {
			
			// Only -1 routes to addSlot; any other value is taken as an index into slots.
			if (currentSelection == -1) {
				return addSlot(editingSlot);
			} else {
				return replaceSlot(editingSlot, currentSelection);
			}
		}
		

		/**
		 * Makes the current bounds the reference that shiftSlots uses to decide whether an empty
		 * slot should move.
		 */
		public void syncOriginals() {
			for(TimeSlot s: slots) {
				s.originalStart = s.start;
				s.originalEnd = s.end;
			}
		}

		/**
		 * Replace an existing slot with a new one, adjusting or creating the neighbouring slots.
		 */
		public final int replaceSlot(TimeSlot editingSlot, int index) {

			TimeSlot replaced = slots.get(index);

			// findSlotBefore returns null only when index is 0. In that case the gap before the
			// new start is filled with a new auto slot, and index is bumped so it still points at
			// the replaced slot.
			if (replaced.start != editingSlot.start) {
				TimeSlot prev = findSlotBefore(index - 1);
				if (prev != null) {
					prev.end = editingSlot.start;
				} else {
					TimeSlot newSlot = new TimeSlot();
					newSlot.mode = MODE_AUTO;
					newSlot.start = 0;
					newSlot.end = editingSlot.start;
					slots.add(0, newSlot);
					index++;
				}
			}

			// next is null only when index is the last slot; the tail up to 1440 becomes a new
			// auto slot.
			if (replaced.end != editingSlot.end) {
				TimeSlot next = findSlotAfter(index + 1);
				if (next != null) {
					next.start = editingSlot.end;
				} else {
					TimeSlot newSlot = new TimeSlot();
					newSlot.mode = MODE_AUTO;
					newSlot.start = editingSlot.end;
					newSlot.end = 24 * 60;
					slots.add(slots.size(), newSlot);
				}
			}

			replaced.start = editingSlot.start;
			replaced.end = editingSlot.end;
			replaced.mode = editingSlot.mode;

			// Slots lying strictly inside the new range are emptied so normalize removes them.
			for (TimeSlot s: slots) {
				if (s.start > editingSlot.start && s.end < editingSlot.end) {
					s.start = s.end;
				}
			}
			
			// normalize first to drop emptied slots and get the adjusted index. Shift neighbours
			// both ways toward the edited bounds, then normalize again to clean up what shifting
			// emptied.
			int controlIndex = index;
			controlIndex = normalize(controlIndex);
			shiftSlots(true, controlIndex);
			shiftSlots(false, controlIndex);
			return normalize(controlIndex);
		}

		/**
		 * Add a new slot to the schedule.
		 */
		public final int addSlot(TimeSlot slot){
			
			TimeSlot addedSlot = null;
			TimeSlot shifted = null;
			int addSlotIndex = Integer.MAX_VALUE;
			int shiftedIndex = 0;
			
			int index = 0;
			// Every slot ending after the new start is trimmed to end there. The first one
			// reaching past the new end is split, and its tail is copied into shifted. For
			// example, a single [0,1440) auto slot plus a new [480,600) slot gives [0,480), the
			// new slot and [600,1440). Fully covered slots become empty.
			for (TimeSlot s: slots) {
				if (s.end > slot.start) {
					addSlotIndex = index + 1;
					if (s.end > slot.end) {
						shiftedIndex = addSlotIndex + 1;
						shifted = new TimeSlot();
						shifted.start = slot.end;
						shifted.end = s.end;
						shifted.mode = s.mode;
						if (shifted.duration == 0) shifted.duration = shifted.end - shifted.start;
						s.end = slot.start;
						/* cut the old slot in two and place the new between them */

						if (s.duration != s.end - s.start) {
							s.duration = s.end - s.start;
						}
						break;
					} else {
						s.end = slot.start;
						if (s.start > s.end) {
							s.start = s.end;
						}
					}
				}
				index++;
			}
			// The new slot goes after the last trimmed slot and the tail after it; the caller must
			// have set slot.start and slot.end. The return is always -1.
			slots.add(addSlotIndex, slot);
			if (shifted != null)
				slots.add(shiftedIndex, shifted);

			return normalize(-1);
			
		}
		
		/**
		 * 
		 * @return index of new selected slot
		 */
		public int normalize(int selectedSlotIndex){
			int control;
			
			control = selectedSlotIndex;
			control = removeMerged(removeExpired(control));
			control = removeMerged(control);
			
			syncOriginals();
			return control;
		}

		/**
		 * Scans backward so removals never shift indices not yet visited. The earlier slot absorbs
		 * the later one's end; durations are not updated. For example, modes [1,1,2] with control
		 * 1 gives [1,2] and control 0.
		 */
		public final int removeMerged(int control) {
			int i = slots.size() - 1;
			while (i >= 1) {
				TimeSlot v1 = slots.get(i);
				TimeSlot v2 = slots.get(i-1);
				if(v1.mode == v2.mode) {
					v2.end = v1.end;
					slots.remove(v1);

					if(control >= i)
						control--;
				}
				i--;
			}
			return control;
		}

		/**
		 * Returns the first non-empty slot from start on. If all are empty it returns the last one
		 * examined, and it returns null when start is at or beyond size.
		 */
		public final TimeSlot findSlotAfter(int start) {
			TimeSlot toShiftSlot = null;
			int size = slots.size();
			for(; start < size; start++) {
				toShiftSlot = slots.get(start);
				if (toShiftSlot.start != toShiftSlot.end) {
					break;
				}
			}
			return toShiftSlot;
		}

		/**
		 * Mirror of findSlotAfter, scanning downward; returns null when start is negative.
		 */
		public final TimeSlot findSlotBefore(int start) {
			TimeSlot toShiftSlot = null;
			for(; start >= 0; start--) {
				toShiftSlot = slots.get(start);
				if (toShiftSlot.start != toShiftSlot.end) {
					break;
				}
			}
			return toShiftSlot;
		}

		/**
		 * Drops slots whose start is at or after their end. A removed selected slot moves the
		 * selection to the previous slot, or to -1 if it was first.
		 */
		public final int removeExpired(int currentSelection) {
			int controlIndex = currentSelection;
			int size = slots.size();
			int i = size - 1;
			while (i >= 0) {
				if (slots.get(i).start >= slots.get(i).end) {
					slots.remove(i);

					if (controlIndex >= i)
						controlIndex--;
				}
				i--;
			}
			
			return controlIndex;
		}
		
	}
	
	public HeatingSchedule() {
		
		// Default levels 1 to 4 with fixed min and max values.
		temperatureSteps[0] = new TempStep(1, 15, 26);
		temperatureSteps[1] = new TempStep(2, 20, 24);
		temperatureSteps[2] = new TempStep(3, 24, 22);
		temperatureSteps[3] = new TempStep(4, 28, 20);
		
		days = new DaySchedule[7];
		days[0]=new DaySchedule("monday");
		days[1]=new DaySchedule("tuesday");
		days[2]=new DaySchedule("wednesday");
		days[3]=new DaySchedule("thursday");
		days[4]=new DaySchedule("friday");
		days[5]=new DaySchedule("saturday");
		days[6]=new DaySchedule("sunday");
		
		for (DaySchedule day:days){
			day.computeBounds();
		}

		// The hysteresis is read from ServerLimits.getHeatCoolHysteresisMin.
		hysteresis = ServerLimits.getHeatCoolHysteresisMin();
	}

	/**
	 * Expects an object keyed by day name, each holding an array of {duration, mode}. The array
	 * follows the key iteration order and can hold any number of days; getDay's name lookup makes
	 * that order irrelevant. A missing field throws JSONException.
	 */
	public static DaySchedule[] parseDays(String daysBlock) throws JSONException {
		JSONObject daysObject = new JSONObject(daysBlock);
		Iterator<String> dayNames = daysObject.keys();
		DaySchedule[] schedule = new DaySchedule[daysObject.length()];
		int index = 0;
		while (dayNames.hasNext()) {
			String dayName = dayNames.next();
			JSONArray dayValues = daysObject.getJSONArray(dayName);
			DaySchedule day = new DaySchedule();
			day.dayName = dayName;
			day.slots = new ArrayList<>();
			for (int i = 0; i < dayValues.length(); i++) {
				JSONObject slotValues = dayValues.getJSONObject(i);
				TimeSlot slot = new TimeSlot();
				slot.duration = slotValues.getInt("duration");
				slot.mode = slotValues.getInt("mode");
				day.slots.add(slot);
			}
			day.computeBounds();
			schedule[index] = day;
			index++;
		}
		return schedule;
	}

	/**
	 * Keys must be level numbers as text, or Integer.valueOf throws NumberFormatException. Each
	 * value needs min and max, and the result is sorted by level.
	 */
	public static TempStep[] parseSteps(String stepsBlock) throws JSONException {
		JSONObject stepsObject = new JSONObject(stepsBlock);
		Iterator<String> stepNames = stepsObject.keys();
		TempStep[] steps = new TempStep[stepsObject.length()];
		int index = 0;
		while (stepNames.hasNext()) {
			String step = stepNames.next();
			JSONObject stepValues = stepsObject.getJSONObject(step);
			TempStep tempStep = new TempStep();
			tempStep.maxTemp = stepValues.getDouble("max");
			tempStep.minTemp = stepValues.getDouble("min");
			tempStep.level = Integer.valueOf(step);
			steps[index] = tempStep;
			index++;
		}
		Arrays.sort(steps);
		return steps;
	}
}
