/*
 * End-to-end test of MessageCommunicator over loopback port 19000. One instance listens on its own
 * thread and hands parsed messages to a queue, while a second one sends. The receiver's connection
 * is initialized and its thread started before any client connects. A malformed message arrives
 * first, so the test checks that the receiver drops it and still serves the next connection.
 */
package cymenia.messages.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import cymenia.messages.Message;
import cymenia.messages.MessagesTest;
import cymenia.messages.OccupancyMessage;

class MessageCommunicatorTest {

	@Test
	void occupancyMessageArrivesOverLoopbackAfterAMalformedOneIsDropped() throws Exception {
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		MessageCommunicator receiver = new MessageCommunicator("receiver");
		receiver.setRadioLibConn("127.0.0.1", 19000);
		// The queue lets the test thread wait with a timeout for what the receiver thread
		// delivers.
		receiver.addMessageListener(received::add);
		receiver.initializeRadioLibConn();
		Thread thread = new Thread(receiver);
		thread.start();

		// type byte 0 is no message type; once the peer is done, the communicator closes its side too
		try (Socket socket = new Socket("127.0.0.1", 19000)) {
			socket.getOutputStream().write(new byte[13]);
			socket.shutdownOutput();
			socket.setSoTimeout(5000);
			// A read of -1 is end of stream, showing that the receiver closed its side. The 5000
			// ms timeout turns a hang into a failure.
			assertEquals(-1, socket.getInputStream().read());
		}
		MessageCommunicator sender = new MessageCommunicator("sender");
		sender.setRadioLibConn("127.0.0.1", 19000);
		OccupancyMessage sent = MessagesTest.twoTrainsTwoEntries();
		sender.sendToRadioLib(sent);

		OccupancyMessage message = assertInstanceOf(OccupancyMessage.class, received.poll(5, TimeUnit.SECONDS));
		// Identical encodings show that every field survived the transmission.
		assertArrayEquals(sent.toByteBuffer().array(), message.toByteBuffer().array());
		receiver.stop();
		thread.join(5000);
		// An empty queue after stop shows that the malformed connection caused no listener call.
		assertTrue(received.isEmpty());
		assertEquals(List.of(message), receiver.getReceivedMessages());
		assertEquals(List.of(sent), sender.getSentMessages());
	}
}
