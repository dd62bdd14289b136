/*
 * Round-trip tests for the message wire formats. A message built in memory is encoded with
 * toByteBuffer and parsed back with createFromSocket, and each field is compared with the
 * original. The shared fixture twoTrainsTwoEntries also feeds the communication tests. Malformed
 * input is made by overwriting a count or length field at a fixed offset in a valid encoding, and
 * it must be refused with IllegalArgumentException.
 */
package cymenia.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import decentralizedtrain.TrainMetaT;

public class MessagesTest {

	/**
	 * Public and static so the communicator tests can send the same message. Trains 7 and 8 each
	 * own one occupancy entry, and train 7 is also the sender.
	 */
	public static OccupancyMessage twoTrainsTwoEntries() {
		ArrayList<TrainMetaT> trains = new ArrayList<TrainMetaT>(List.of(
				new TrainMetaT(7, new Double[] {52.5, 13.4}, 22.5, 90.0),
				new TrainMetaT(8, new Double[] {48.1, 11.6}, 0.0, 270.0)));
		ArrayList<ResourceOccupancyMessage> occupancies = new ArrayList<ResourceOccupancyMessage>(List.of(
				new ResourceOccupancyMessage(7, 101, 1000L, 2000L),
				new ResourceOccupancyMessage(8, 102, 3000L, 4000L)));
		return new OccupancyMessage(7, 123456789L, occupancies, trains);
	}

	@Test
	void occupancyMessageReadsBackWithEveryField() {
		OccupancyMessage sent = twoTrainsTwoEntries();
		ByteBuffer byteBuffer = sent.toByteBuffer();

		// getMessageType reads byte 0 by absolute index, so the buffer is still at position 0 when
		// createFromSocket reads it below.
		assertEquals(MessageType.PUL_OCCUPANCY, Message.getMessageType(byteBuffer));
		OccupancyMessage read = OccupancyMessage.createFromSocket(byteBuffer);
		assertEquals(MessageType.PUL_OCCUPANCY, read.messageType);
		assertEquals(7, read.txTrainId);
		assertEquals(123456789L, read.txTimestamp);
		assertEquals(2, read.getTrainInformation().size());
		for (int i = 0; i < 2; i++) {
			TrainMetaT expected = sent.getTrainInformation().get(i);
			TrainMetaT actual = read.getTrainInformation().get(i);
			assertEquals(expected.getTrainID(), actual.getTrainID());
			// assertArrayEquals compares the boxed Double coordinates element by element with
			// equals, so latitude and longitude must both match in order.
			assertArrayEquals(expected.getCoordinates(), actual.getCoordinates());
			assertEquals(expected.getVelocity(), actual.getVelocity());
			assertEquals(expected.getDirection(), actual.getDirection());
		}
		assertEquals(2, read.getOccupancyList().size());
		for (int i = 0; i < 2; i++) {
			ResourceOccupancyMessage expected = sent.getOccupancyList().get(i);
			ResourceOccupancyMessage actual = read.getOccupancyList().get(i);
			assertEquals(expected.getTrain_id(), actual.getTrain_id());
			assertEquals(expected.getIR_id(), actual.getIR_id());
			assertEquals(expected.getStart_blocking_time(), actual.getStart_blocking_time());
			assertEquals(expected.getRelesse_time(), actual.getRelesse_time());
		}

		byte[] payload = sent.getMessageInBytes();
		// The test expects the payload to hold a 4-byte entry count followed by 24 bytes per
		// occupancy entry: two 4-byte ids and two 8-byte times, with no train data. So the count 2
		// sits at offset 0, and the first entry's IR id 101 sits at offset 8, after its train id
		// at 4.
		assertEquals(4 + 2 * 24, payload.length);
		assertEquals(2, ByteBuffer.wrap(payload).getInt(0));
		assertEquals(101, ByteBuffer.wrap(payload).getInt(8));
	}

	@Test
	void metaMessageRadPulReadsBackWithEveryField() {
		byte[] payload = {1, 2, 3, 4, 5};
		// The five-byte payload is encoded with length 5 at offset 25 and its bytes at 29 to 33.
		// Every read in createFromSocket is absolute, so the flipped buffer can be passed straight
		// in.
		MetaMessage_Rad_PUL read = MetaMessage_Rad_PUL.createFromSocket(
				new MetaMessage_Rad_PUL(1, 5000L, 9, 5100L, payload).toByteBuffer());

		assertEquals(MessageType.RAD_METAMESSAGE, read.messageType);
		assertEquals(1, read.txTrainId);
		assertEquals(5000L, read.txTimestamp);
		assertEquals(9, read.rxTrainId);
		assertEquals(5100L, read.rxTimestamp);
		assertArrayEquals(payload, read.getMessageInBytes());
	}

	@Test
	void malformedInputIsRefused() {
		// A zeroed 13-byte buffer has type byte 0, which matches neither PUL_OCCUPANCY (1) nor
		// RAD_METAMESSAGE (2).
		assertThrows(IllegalArgumentException.class, () -> Message.getMessageType(ByteBuffer.allocate(13)));

		ByteBuffer tooManyTrains = twoTrainsTwoEntries().toByteBuffer();
		// Offset 13 is the first byte after the header, where the test puts the train count. A
		// count of 100 trains claims far more bytes than the two-train buffer holds.
		tooManyTrains.putInt(13, 100);
		assertThrows(IllegalArgumentException.class, () -> OccupancyMessage.createFromSocket(tooManyTrains));

		ByteBuffer tooManyOccupancies = twoTrainsTwoEntries().toByteBuffer();
		// The test places the occupancy count after the 4-byte train count and two 36-byte train
		// entries. Each entry is a 4-byte id, two 8-byte coordinates, an 8-byte velocity and an
		// 8-byte direction.
		tooManyOccupancies.putInt(13 + 4 + 2 * 36, 100);
		assertThrows(IllegalArgumentException.class, () -> OccupancyMessage.createFromSocket(tooManyOccupancies));

		ByteBuffer negativeLength = new MetaMessage_Rad_PUL(1, 0L, 0, 0L, new byte[4]).toByteBuffer();
		// Offset 25 holds the payload length, after the header, rxTrainId at 13 and rxTimestamp at
		// 17. A length of -1 trips the length < 0 check before any array is allocated.
		negativeLength.putInt(25, -1);
		assertThrows(IllegalArgumentException.class, () -> MetaMessage_Rad_PUL.createFromSocket(negativeLength));
	}
}
