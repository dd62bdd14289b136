/*
 * Tests SocketRadioLibServerDemo against a MessageCommunicator that plays PULSim. An
 * OccupancyMessage sent to RadioLib must come back as a MetaMessage_Rad_PUL carrying the same
 * payload. PULSim's side is initialized and its thread started before the demo's main runs.
 */
package cymenia.messages.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import cymenia.messages.Message;
import cymenia.messages.MessagesTest;
import cymenia.messages.MetaMessage_Rad_PUL;
import cymenia.messages.OccupancyMessage;

class SocketRadioLibServerDemoTest {

	@Test
	void demoAnswersEachMessageToPULSimWithItsPayload() throws Exception {
		// PULSim's side, on the default ports, as the demo has no port setting
		BlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
		MessageCommunicator pulSim = new MessageCommunicator("PULSim");
		pulSim.addMessageListener(replies::add);
		pulSim.initializePULSimConn();
		new Thread(pulSim).start();
		SocketRadioLibServerDemo.main(new String[0]);

		OccupancyMessage sent = MessagesTest.twoTrainsTwoEntries();
		pulSim.sendToRadioLib(sent);

		// poll returns null if no reply arrives within five seconds, and assertInstanceOf rejects
		// that just as it rejects a wrong type.
		MetaMessage_Rad_PUL reply = assertInstanceOf(MetaMessage_Rad_PUL.class, replies.poll(5, TimeUnit.SECONDS));
		// Only the payload is compared; the reply's train ids and timestamps are not checked.
		assertArrayEquals(sent.getMessageInBytes(), reply.getMessageInBytes());
		pulSim.stop();
	}
}
