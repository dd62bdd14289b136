/*
 * Binds the RadioLib port, prints the train entries of each received PUL-to-radio message and
 * answers every delivered message by sending a radio-to-PUL message to PULSim. The constructor
 * registers the demo as listener before main binds the port and starts the accept loop on its own
 * thread.
 */
package cymenia.messages.communication;

import decentralizedtrain.TrainMetaT;

import java.util.Calendar;

import cymenia.messages.Message;
import cymenia.messages.MetaMessage_PUL_Rad;
import cymenia.messages.MetaMessage_Rad_PUL;

/**
 * Demo RadioLib server: implements the IMessageListener, prints the received messages on the console
 * and answers each of them to PULSim
 */
public class SocketRadioLibServerDemo implements IMessageListener {
	private MessageCommunicator messComm = new MessageCommunicator("TestSocketRadioLibServer");
	
	SocketRadioLibServerDemo(){
		this.messComm.addMessageListener(this);
	}
	
	@Override
	public void onMessage(Message message) {
		long currentTime = Calendar.getInstance().getTime().getTime();
		// For a MetaMessage_PUL_Rad, getMessageInBytes returns the bytes after the header and
		// train entries, so an occupancy message passes on its occupancy count and entries.
		MetaMessage_Rad_PUL rad_pul_msg = new MetaMessage_Rad_PUL(1, currentTime, 0, currentTime + 100, message.getMessageInBytes());
		
		if (message instanceof MetaMessage_PUL_Rad) {
			MetaMessage_PUL_Rad pul_rad_msg = (MetaMessage_PUL_Rad) message;
			for (TrainMetaT trainInfo : pul_rad_msg.getTrainInformation()) {
				System.out.println(trainInfo.getTrainID() + ", " + trainInfo.getCoordinates()[0] + ", " +
						trainInfo.getCoordinates()[1] + ", " + trainInfo.getVelocity() + ", " + trainInfo.getDirection());
			}
		} 
		
		System.out.println(rad_pul_msg.toString());
		
		this.messComm.sendToPULSim(rad_pul_msg);
		
	}
	
	
	public static void main(String[] args) {
		SocketRadioLibServerDemo radioLibServer = new SocketRadioLibServerDemo(); 
		// The port must be bound before the thread starts, because run exits at once while
		// isInitialized is false.
		radioLibServer.messComm.initializeRadioLibConn();
		new Thread(radioLibServer.messComm).start();
		System.out.println("RadioLib Server started");
	}
}
