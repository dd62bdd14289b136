package cymenia.messages.communication;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import cymenia.messages.Message;
import cymenia.messages.MessageType;
import cymenia.messages.MetaMessage_Rad_PUL;
import cymenia.messages.OccupancyMessage;

/**
 * Listens on one server port. Each accepted connection is read until the peer closes it, and every
 * read is parsed as one message.
 */
public class MessageCommunicator implements Runnable 
{
	private String name;
	private ServerSocketChannel serverSocketChannel;
	private ArrayList<IMessageListener> messageListeners;
	private ArrayList<Message> receivedMessages = new ArrayList<Message>();
	private ArrayList<Message> sentMessages = new ArrayList<Message>();
	protected volatile boolean isInitialized = false;
	
	private String urlPULSim = "127.0.0.1";
	private String urlRadioLib = "127.0.0.1";
	private int portPULSim = 8000;
	private int portRadioLib = 9000;
	
	public MessageCommunicator(String name) 
	{
		this.name = name;
		this.messageListeners = new ArrayList<IMessageListener>();
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * in case, we want to use more than one MessageCommunicator, setting different ports allows to assure,
	 * that the MessageCommunicator communicates with the correct application
	 * 
	 * @param url - URL of PULSim (we use localhost)
	 * @param port
	 */
	public void setPULSimConn(String url, int port) {
		this.urlPULSim = url;
		this.portPULSim = port;
	}
	
	/**
	 * in case, we want to use more than one MessageCommunicator, setting different ports allows to assure,
	 * that the MessageCommunicator communicates with the correct application
	 * 
	 * @param url
	 * @param port
	 */
	public void setRadioLibConn(String url, int port) {
		this.urlRadioLib = url;
		this.portRadioLib = port;
	}
	
	public void addMessageListener(IMessageListener listener) 
	{
		this.messageListeners.add(listener);
	}
	
	public ArrayList<Message> getReceivedMessages() {
		return this.receivedMessages;
	}
	
	public ArrayList<Message> getSentMessages() {
		return this.sentMessages;
	}
	
	public void initializePULSimConn() 
	{
		initializeConnection(this.portPULSim);
	}
	
	public void initializeRadioLibConn() 
	{
		initializeConnection(this.portRadioLib);
	}
	
	/**
	 * Only one server channel is kept, so a second initialize call closes and replaces the first. If
	 * binding fails, isInitialized stays false and run returns at once.
	 */
	private void initializeConnection(int port) 
	{
		try 
		{
			if (this.serverSocketChannel != null) 
			{
				this.serverSocketChannel.close();
			}
			// create nonblocking server
			this.serverSocketChannel = ServerSocketChannel.open();
			this.serverSocketChannel.bind(new InetSocketAddress(port));
			// Non-blocking, so accept returns null when no connection is pending and the loop
			// keeps polling.
			this.serverSocketChannel.configureBlocking(false);
			
			this.isInitialized = true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() 
	{
		while(this.isInitialized)
		{
			try 
			{
				SocketChannel socketChannel = null;
				// accept connection:
				if (serverSocketChannel.isOpen()) 
				{
					socketChannel = serverSocketChannel.accept();
				}
				
				if (socketChannel != null) 
				{
					// The connection is closed once the peer has closed it or a read has failed.
					try 
					{
						// Each read result is parsed as a whole message, so a message must arrive in
						// one read and fit in 2048 bytes.
						final ByteBuffer byteBuffer = ByteBuffer.allocate(2048);
						// Accepted channels are in blocking mode, so this loop stays on one connection
						// until it closes and accepts no other meanwhile.
						while(socketChannel.read(byteBuffer) != -1) 
						{  
							 // The buffer is now ready to be read from	           
							byteBuffer.flip();
						
							Message message = null;
						
							try 
							{
								MessageType type = Message.getMessageType(byteBuffer);
							
								switch (type) 
								{
									case PUL_OCCUPANCY:
										message = OccupancyMessage.createFromSocket(byteBuffer);
										break;
									
									case RAD_METAMESSAGE:
										message = MetaMessage_Rad_PUL.createFromSocket(byteBuffer);
										break;
									
									default:
										message = Message.create(byteBuffer);
								}
							} 
							catch (IndexOutOfBoundsException | BufferUnderflowException | IllegalArgumentException e) 
							{
								// malformed message: drop it and keep listening
								System.out.println(this.name);
								e.printStackTrace();
								message = null;
							}
						
							// Reset so the next read fills the buffer from position 0.
							byteBuffer.clear();
						
							if (message != null) 
							{
								for (IMessageListener listener : this.messageListeners) 
								{
									// Listeners run on this thread before the message is recorded. A
									// runtime exception thrown here is not caught and ends run.
									listener.onMessage(message);
								}
								this.receivedMessages.add(message);
							}  
						}
					}
					finally 
					{
						socketChannel.close();
					}
				}
			} 
			catch (IOException e) 
			{
				// The server channel that stop closes may fail an accept already under way.
				if (this.isInitialized) 
				{
					System.out.println(this.name);
					e.printStackTrace();
				}
			}
		}
	}
	
	public void sendToRadioLib(Message message) 
	{
		sendMessage(message, this.urlRadioLib, this.portRadioLib);
	}

	public void sendToPULSim(Message message) 
	{
		sendMessage(message, this.urlPULSim, this.portPULSim);
	}
	
	/**
	 * Opens a new connection for every message.
	 */
	public void sendMessage(Message message, String url, int port) {
		try (SocketChannel socketChannel = SocketChannel.open()) 
		{
			// Connecting happens while the channel is still blocking, so it has finished before
			// the write.
			socketChannel.connect(new InetSocketAddress(url, port));
			// make non-blocking
			socketChannel.configureBlocking(false);
			
			final ByteBuffer byteBuffer = message.toByteBuffer();
			
			socketChannel.write(byteBuffer);
			byteBuffer.clear();
			socketChannel.close();
			// Recorded only when no IOException occurred; failures are printed and the message is
			// not kept.
			this.sentMessages.add(message);
		} 
		catch (IOException e) 
		{
			
			System.out.println(url + ": " + port);
			System.out.println(e.getMessage());
		}
	}
	
	
	public void stop() {
		this.isInitialized = false;
		try 
		{
			if (this.serverSocketChannel != null) 
			{
				this.serverSocketChannel.close();
			}
		} 
		catch (IOException e) 
		{
			System.out.println(this.name);
			e.printStackTrace();
		}
	}
	
}
