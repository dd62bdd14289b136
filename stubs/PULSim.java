/*
 * Stand-in for PULSim, the train simulator, which is another program: it plays PULSim's side of
 * the link through the library's MessageCommunicator. Run against the built classes:
 *   java -cp target/classes stubs/PULSim.java
 * It reads standard input, a line each:
 *   train <id> <latitude> <longitude> <velocity> <direction>
 *   occupancy <trainId> <irId> <startBlockingTime> <releaseTime>
 *   send <txTrainId>    sends one OccupancyMessage with the trains and entries given since the last send
 * and prints every message that it receives from RadioLib.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import cymenia.messages.OccupancyMessage;
import cymenia.messages.ResourceOccupancyMessage;
import cymenia.messages.communication.MessageCommunicator;
import decentralizedtrain.TrainMetaT;

public class PULSim {

	public static void main(String[] args) throws Exception {
		MessageCommunicator messComm = new MessageCommunicator("PULSim");
		messComm.addMessageListener(message -> System.out.println(message.toString()));
		messComm.initializePULSimConn();
		new Thread(messComm).start();

		ArrayList<TrainMetaT> trains = new ArrayList<TrainMetaT>();
		ArrayList<ResourceOccupancyMessage> occupancies = new ArrayList<ResourceOccupancyMessage>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			switch (words[0]) {
				case "train":
					trains.add(new TrainMetaT(Integer.parseInt(words[1]),
							new Double[] {Double.parseDouble(words[2]), Double.parseDouble(words[3])},
							Double.parseDouble(words[4]), Double.parseDouble(words[5])));
					break;
				case "occupancy":
					occupancies.add(new ResourceOccupancyMessage(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
							Long.parseLong(words[3]), Long.parseLong(words[4])));
					break;
				case "send":
					messComm.sendToRadioLib(new OccupancyMessage(Integer.parseInt(words[1]), System.currentTimeMillis(),
							occupancies, trains));
					trains = new ArrayList<TrainMetaT>();
					occupancies = new ArrayList<ResourceOccupancyMessage>();
					break;
				default:
					if (!words[0].isEmpty()) {
						System.out.println("unknown command: " + line);
					}
			}
		}
		// wait a moment for the replies
		Thread.sleep(1000);
		messComm.stop();
	}
}
