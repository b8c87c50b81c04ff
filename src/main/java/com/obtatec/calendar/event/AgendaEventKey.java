/*
 * Value key for one event occurrence. Two keys are equal only when eventId, start and end all
 * match, which lets a set count each occurrence once.
 */
package com.obtatec.calendar.event;

class AgendaEventKey {
	long end;
	long eventId;
	long start;

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else {
			if (obj == null) {
				result = false;
			} else if (!(obj instanceof AgendaEventKey)) {
				result = false;
			} else {
				AgendaEventKey other = (AgendaEventKey) obj;
				if (eventId != other.eventId) {
					result = false;
				} else if (start != other.start) {
					result = false;
				} else if (end != other.end) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Each long is folded by XORing its high 32 bits into its low bits before combining, so
		// this matches equals over the same three fields.
		result = 31 * result + (int) (end ^ end >>> 32);
		result = 31 * result + (int) (eventId ^ eventId >>> 32);
		result = 31 * result + (int) (start ^ start >>> 32);
		return result;
	}

}
