/*
 * Keeps one TCP connection to a server and passes its incoming byte stream on as packets, each
 * prefixed by a 4-byte length. run() connects, stores the socket streams and then loops reading,
 * cutting complete packets out of a byte list and handing each to the listener. send() queues
 * outgoing arrays in bufferList and starts a worker thread that writes them under that list's
 * monitor. isOnLine is shared by all of these: it keeps the read loop running and gates send, and
 * each stop method clears it before notifying the listener.
 */
package com.branolor.woxiao.net;

import com.branolor.woxiao.protocol.PacketHead;
import com.branolor.woxiao.protocol.Sequence;
import com.branolor.woxiao.util.BitConverter;
import com.branolor.woxiao.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * socketClient客户端连接
 * 
 */
public class SocketClient implements Runnable {
	private SocketClientListener socketClientListener;
	/**
	 * socketClient发送数据流
	 */
	private OutputStream writer;
	/**
	 * socketClient接收数据流
	 */
	private InputStream reader;
	public Socket socket;
	private final String TAG = "SocketClient";
	/**
	 * Set true only after connect and both streams succeed in run; send refuses messages and the
	 * read loop ends once it is false.
	 */
	public boolean isOnLine = false;
	public boolean isAuth = false;
	/**
	 * When true, run waits three seconds before connecting, and a failed connect is reported as a
	 * disconnect instead of an exception; cleared after a successful connect.
	 */
	public boolean isReConn = false;
	private String remoteIP;
	private int remotePort;
	/**
	 * Static, so netWorkStop calls on every instance share one lock.
	 */
	public static final byte[] SOCKETLOOK = new byte[0];
	/**
	 * Its own monitor guards every access in send and toSend, so queuing and writing never
	 * overlap.
	 */
	public LinkedList<byte[]> bufferList = new LinkedList<byte[]>(); // 缓存列表

	public SocketClient(String remoteIP, int remotePort,
			SocketClientListener socketClientListener) {
		this.remoteIP = remoteIP;
		this.remotePort = remotePort;
		this.socketClientListener = socketClientListener;
	}

	/**
	 * Leaves isOnLine set; a read blocked in run then throws, and the loop's catch calls
	 * netWorkStop, which reports the disconnect.
	 */
	public void socketClose() {
		if (isOnLine) {
			try {
				isAuth = false;
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Close() {
		// Flags are cleared before the streams close, so send stops accepting messages and the
		// read loop will not continue.
		isOnLine = false;
		isAuth = false;
		try {
			writer.close();
			// A null writer makes toSend drop the queue instead of writing.
			writer = null;
			reader.close();
			reader = null;
			socket.close();
			socket = null;
		} catch (Exception e) {
		}

		// Reached whether or not the closes above threw.
		socketClientListener.onSocketClientDisconnect();// 与客户解除连接
		LogUtil.e("ScocketClient", "onSocketClientDisconnect:" + Sequence.getOne());
	}

	public void netWorkStop() {
		synchronized (SOCKETLOOK) {
			if (socket != null) {
				try {
					isOnLine = false;
					isAuth = false;
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					// In finally, so the listener hears of the disconnect even when close throws.
					socketClientListener.onSocketClientDisconnect();// 与客户解除连接
				}
				
				LogUtil.e("ScocketClient", "onSocketClientDisconnect netWorkStop:" + Sequence.getOne());
			}
		}
	}

	/**
	 * 连接服务器并接收数据
	 */
	public void run() {
		if (socket == null) {
			socket = new Socket();
		}
		isOnLine = false;
		isAuth = false;
		InetSocketAddress sockaddr = new InetSocketAddress(remoteIP, remotePort);
		int recvLength = 0;
		socket = new Socket();
		try {
			if (isReConn) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			// Waits at most ten seconds for the connection.
			socket.connect(sockaddr, 10000);

			writer = socket.getOutputStream();
			reader = socket.getInputStream();
			isOnLine = true;// 设置在线
			socketClientListener.onSocketClientConnected();// 与客户端建立起连接
			LogUtil.e("ScocketClient", "onSocketClientConnected:" + Sequence.getOne());
		} catch (Exception e) {
			isOnLine = false;
			// A failed reconnect attempt is reported as a disconnect, a first attempt as an
			// exception.
			if (isReConn) {
				socketClientListener.onSocketClientDisconnect();// 与客户解除连接
				LogUtil.e("ScocketClient", "onSocketClientDisconnect:" + Sequence.getOne());
			} else {
				LogUtil.e("ScocketClient", "onSocketClientException:" + Sequence.getOne());
				socketClientListener.onSocketClientException(e.getMessage());// 连接异常
			}
			return;
		}

		isReConn = false;
		byte[] recvBytes = new byte[65536];
		// Keeps leftover bytes between reads, so a packet split across several reads is rebuilt
		// here.
		ArrayList<Byte> list = new ArrayList<Byte>();// 通过ArrayList，将超过recvBytes字节大小的数据也全部存在list中
		while (isOnLine) {

			try {
				recvLength = reader.read(recvBytes);

				if (recvLength >= 0) {
					// 前四个字节指示了整个数据包的字节数。
					byte[] tmpbytes = new byte[recvLength];
					System.arraycopy(recvBytes, 0, tmpbytes, 0,
							recvLength);
					for (int i = 0; i < tmpbytes.length; i++) {
						list.add(tmpbytes[i]);
					}

					if (list.size() < 4) {// 长度头不足四个字节时继续读数据。
						continue;
					}

					byte[] lengthbytes = new byte[4];
					for (int i = 0; i < lengthbytes.length; i++) {
						lengthbytes[i] = list.get(i);
					}

					// The length counts the whole packet including its 4 header bytes, since
					// exactly that many bytes are taken from the front of list; e.g. with 10 bytes
					// held and a header of 6, 6 bytes are delivered and the remaining 4 become the
					// next header.
					int packetlength = BitConverter.bytes2Int(
							lengthbytes, 0);
					if (packetlength > list.size()) {// 当list中的数据不足一个完整的数据包是继续读数据。
						continue;
					}

					// Delivers every complete packet already held; if the next header asks for
					// more than remains, the outer loop reads again.
					while (list.size() >= packetlength) {
						byte[] recvbytes = new byte[packetlength];//取出完整的数据包
						for (int i = 0; i < recvbytes.length; i++) {
							recvbytes[i] = list.get(0);
							list.remove(0);
						}

						socketClientListener.onSocketClientMessageRecv(recvbytes);//该事件会继续处理数据。
						
						if (list.size() < 4) {
							break;
						}
						
						for (int i = 0; i < lengthbytes.length; i++) {
							lengthbytes[i] = list.get(i);
						}
						
						packetlength = BitConverter.bytes2Int(
								lengthbytes, 0);
					}
					
				} else {
					// A negative count means the server closed the stream.
					netWorkStop();
					LogUtil.e("ScocketClient", "onSocketClientDisconnect recvLength<0 :" + Sequence.getOne());
					break;
				}
			} catch (Exception e) {
				LogUtil.e("SocketClient", "ScoketClient recv err:" + e.getMessage());
				netWorkStop();
				break;
			}
		}
		LogUtil.e("SocketClient", "ScoketClient Exit");
	}

	/**
	 * 发送数据
	 */
	public boolean send(final byte[] msg) {
		if (isOnLine == false)
			return false;
		synchronized (bufferList) {
			PacketHead head = new PacketHead(msg);
			// Before authentication, commands 1 and 3 go ahead of anything already queued, so they
			// are written first.
			if (!isAuth) {
				if (head.getCommandID() == 1 || head.getCommandID() == 3) {
					bufferList.offerFirst(msg); // 未认证时命令1、3插入队列头
				} else {
					bufferList.offer(msg); // 其他命令
				}
			} else {
				bufferList.offer(msg);
			}
			
			// A worker starts only when this message found the queue empty; otherwise a running or
			// pending toSend will drain it.
			if (bufferList.size() == 1) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						toSend();
					}
				}).start();
			}
			return true;
		}
	}

	private void toSend() {
		synchronized (bufferList) {
			while (bufferList.size() > 0) {
				byte[] item = bufferList.peek();
				// Local copy, so a null set by Close between the check and the write cannot cause
				// a null dereference.
				OutputStream out = writer; // Close() 可能在别的线程置空 writer
				try {
					if (out != null && item != null) {
						out.write(item);
						// Removed only after a successful write; a failed write clears the whole
						// queue instead.
						bufferList.poll();
					} else {
						bufferList.clear(); // 连接已关闭，其报文无法发送
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e("SocketClient", "toSend err "
							+ e.getMessage());
					bufferList.clear();
				}
			}
		}
	}

	/**
	 * 接口
	 */
	public interface SocketClientListener {
		/**
		 * 连接上服务器
		 */
		public void onSocketClientConnected();

		/**
		 * 收到消息
		 * 
		 * @param msg
		 */
		public void onSocketClientMessageRecv(byte[] msg);

		/**
		 * 服务器连接断开
		 */
		public void onSocketClientDisconnect();

		/**
		 * 运行异常
		 * 
		 * @param msg
		 */
		public void onSocketClientException(String msg);
	}
}
