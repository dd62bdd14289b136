package cymenia.messages.communication;

import cymenia.messages.Message;

/**
 * Receives every message that a MessageCommunicator parses.
 */
public interface IMessageListener {
	
	void onMessage(Message message);
}
