package cymenia.messages;

/**
 * The type of a message, written as byte 0 of every message.
 */
public enum MessageType {
	/**
	 * Occupancy message sent from PULSim to RadioLib
	 */
	PUL_OCCUPANCY(1),
	/**
	 * Meta message sent from RadioLib to PULSim
	 */
	RAD_METAMESSAGE(2);
	
	private int value;
	
	MessageType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
