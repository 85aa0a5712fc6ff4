/*
 * Maps an event name to the static parse of its event class and hands that the raw data string. An
 * unmatched name returns null and nothing gets parsed.
 */
package com.zebra.command;

class EventFactory {

	public static Event createEvent(String $eventName, String $data) {
		Event $ev = null;
		// Matching is exact and case-sensitive. "RadioerrorEventNotify" builds a RadioErrorEvent,
		// so its casing differs from the class name.
		switch ($eventName) {
		case "StartOperation":
			$ev = StartOperationEvent.parse($data);
			break;
		case "StopOperation":
			$ev = StopOperationEvent.parse($data);
			break;
		case "OperEndSummary":
			$ev = OperEndSummaryEvent.parse($data);
			break;
		case "TriggerEvent":
			$ev = TriggerEvent.parse($data);
			break;
		case "BatteryEvent":
			$ev = BatteryEvent.parse($data);
			break;
		case "TemperatureEvent":
			$ev = TemperatureEvent.parse($data);
			break;
		case "PowerEvent":
			$ev = PowerEvent.parse($data);
			break;
		case "BatchModeEvent":
			$ev = BatchModeEvent.parse($data);
			break;
		case "DatabaseEvent":
			$ev = DatabaseEvent.parse($data);
			break;
		case "RadioerrorEventNotify":
			$ev = RadioErrorEvent.parse($data);
			break;

		}

		return $ev;
	}

}
