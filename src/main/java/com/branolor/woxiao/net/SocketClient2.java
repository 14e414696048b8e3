/*
 * Holds a TCP connection to a fixed server through a single shared instance. connect() runs on the
 * caller's thread: it closes any earlier socket, connects, and starts a RecvThread that splits the
 * stream into packets with a 4-byte length prefix and hands each to the listener. send() queues
 * outgoing arrays in bufferList and starts a worker thread that writes them. The volatile isOnLine
 * flag ties these together; connect sets it, the receive thread clears it on end of stream or
 * error, and send refuses messages while it is false.
 */
package com.branolor.woxiao.net;

import android.content.Context;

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
public class SocketClient2 {

	private Context mContext;
	private SocketClientListener socketClientListener;
	/**
	 * socketClient发送数据流
	 */
	private OutputStream writer;
	private Socket socket;
	private final String TAG = "SocketClient";
	/**
	 * Volatile so the receive thread and send see a change made on another thread.
	 */
	public volatile boolean isOnLine = false;
	public boolean isReConn = false;
	private String remoteIP;
	private int remotePort;
	public LinkedList<byte[]> bufferList = new LinkedList<byte[]>(); // 缓存列表
	private RecvThread recvThread = null;

	public static volatile SocketClient2 instance = null;

	/**
	 * Double-checked creation: only the first call's context and listener are used, and later
	 * arguments are ignored.
	 */
	public static SocketClient2 getInstance(Context context, SocketClientListener socketClientListener) {
		if (instance == null) {

			synchronized (SocketClient2.class) {
				if (instance == null) {
					instance = new SocketClient2(context, socketClientListener);
				}
			}

		}
		return instance;
	}

	/**
	 * The server endpoint is fixed here, not taken from the arguments.
	 */
	public SocketClient2(Context context, SocketClientListener socketClientListener) {
		this.mContext = context;
		this.remoteIP = "203.0.113.10";
		this.remotePort = 9000;
		this.socketClientListener = socketClientListener;
	}

	/**
	 * Blocks the caller for up to ten seconds, plus three more when reconnecting.
	 */
	public void connect() {
		if (socket == null) {
			socket = new Socket();
		}
		isOnLine = false;
		InetSocketAddress sockaddr = new InetSocketAddress(remoteIP, remotePort);
		try {
			// Closes the previous connection, whose receive thread then fails its read and exits.
			socket.close();// 关闭上一次的连接
		} catch (IOException e) {
		}
		socket = new Socket();
		try {
			if (isReConn) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			socket.connect(sockaddr, 10 * 1000);

			writer = socket.getOutputStream();
			// Built before isOnLine is set and started after it, because its loop exits at once
			// while the flag is false.
			recvThread = new RecvThread(socket);
			isOnLine = true;// 设置在线
			recvThread.start();
			socketClientListener.onSocketClientConnected();// 与客户端建立起连接
			LogUtil.e("ScocketClient2", "onSocketClientConnected:" + Sequence.getOne());
		} catch (IOException e) {
			isOnLine = false;
			// A failed reconnect is reported as a disconnect, a first attempt as an exception.
			if (isReConn) {
				socketClientListener.onSocketClientDisconnect();// 与客户解除连接
				LogUtil.e("ScocketClient2", "onSocketClientDisconnect:" + Sequence.getOne());
			} else {
				LogUtil.e("ScocketClient2", "onSocketClientException:" + Sequence.getOne());
				socketClientListener.onSocketClientException(e.getMessage());// 连接异常
			}
			return;
		}
		isReConn = false;
	}

	/**
	 * 发送数据
	 */
	public boolean send(final byte[] msg) {
		if (isOnLine == false)
			return false;
		synchronized (bufferList) {
			bufferList.offer(msg);
			// A worker starts only when the queue was empty before this message; a running or
			// pending worker drains later ones.
			if (bufferList.size() == 1) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							toSend();
						} catch (IOException e) {
							e.printStackTrace();
							LogUtil.e("SocketClient", "toSend发送失败");
							// A write failure drops every queued message.
							synchronized (bufferList) {
								bufferList.clear(); // 连接已断开，其报文无法发送
							}
						}

					}
				}).start();
			}
			return true;
		}
	}

	private void toSend() throws IOException {
		synchronized (bufferList) {
			while (bufferList.size() > 0) {
				byte[] item = bufferList.peek();
				// The message stays at the head until the write succeeds, then it is removed.
				writer.write(item);
				bufferList.poll();
			}
		}
	}

	class RecvThread extends Thread {
		private InputStream reader;

		/**
		 * Takes the stream of the socket passed in, so a later connect that replaces the socket
		 * does not change it.
		 */
		public RecvThread(Socket l_socket) throws IOException {
			reader = l_socket.getInputStream();
		}

		@Override
		public void run() {
			int recvLength = 0;
			byte[] recvBytes = new byte[65536];
			ArrayList<Byte> list = new ArrayList<Byte>();// 通过ArrayList，将超过recvBytes字节大小的数据也全部存在list中
			while (isOnLine) {
				try {
					recvLength = reader.read(recvBytes);

					if (recvLength >= 0) {
						// 前四个字节指示了整个数据包的字节数。
						byte[] tmpbytes = new byte[recvLength];
						System.arraycopy(recvBytes, 0, tmpbytes, 0, recvLength);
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

						// The length covers the whole packet including its header; e.g. 10 bytes
						// held with a header of 6 gives one 6-byte packet and leaves 4 bytes for
						// the next header.
						int packetlength = BitConverter.bytes2Int(lengthbytes, 0);
						if (packetlength > list.size()) {// 当list中的数据不足一个完整的数据包是继续读数据。
							continue;
						}

						while (list.size() >= packetlength) {
							byte[] recvbytes = new byte[packetlength];// 取出完整的数据包
							for (int i = 0; i < recvbytes.length; i++) {
								recvbytes[i] = list.get(0);
								list.remove(0);
							}

							socketClientListener.onSocketClientMessageRecv(recvbytes);// 该事件会继续处理数据。

							if (list.size() < 4) {
								break;
							}

							for (int i = 0; i < lengthbytes.length; i++) {
								lengthbytes[i] = list.get(i);
							}

							packetlength = BitConverter.bytes2Int(lengthbytes, 0);
						}

					} else {
						// Clearing the flag makes send refuse new messages before the listener is
						// told of the disconnect.
						isOnLine = false;
						socketClientListener.onSocketClientDisconnect();// 与客户解除连接
						LogUtil.e("ScocketClient", "onSocketClientDisconnect recvLength<0 :" + Sequence.getOne());
						break;
					}
				} catch (Exception e) {
					LogUtil.e("SocketClient", "ScoketClient recv err:" + e.getMessage());
					isOnLine = false;
					socketClientListener.onSocketClientDisconnect();// 与客户解除连接
					LogUtil.e("ScocketClient", "onSocketClientDisconnect while catch:" + Sequence.getOne());
					break;
				}
			}
			LogUtil.e("SocketClient", "ScoketClient Exit");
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
