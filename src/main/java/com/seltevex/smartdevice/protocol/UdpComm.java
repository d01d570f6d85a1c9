/*
 * Implements DataComm over a UDP socket bound to a free local port. The constructor links itself
 * into a GatewayProtocol and connects, which starts a ReadThread that calls receive in a loop and
 * passes each datagram's bytes to dealWithRevData. send targets serverIp and serverPort, and every
 * receive overwrites both with the sender's address, so later sends go back to whoever replied
 * last.
 */
package com.seltevex.smartdevice.protocol;

import android.os.SystemClock;

import com.seltevex.lwlib.connection.DataComm;
import com.seltevex.smartdevice.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpComm implements DataComm {

    private String TAG = "UDP";

    private DatagramSocket udpSocket;

    private DatagramPacket inPacket;

    private DatagramPacket outPacket;

    /**
     * UDP数据的接收地址
     */
    private String serverIp;

    /**
     * Destination port used until the first datagram arrives and replaces it.
     */
    private int serverPort = 9001;

    private ReadThread mReadThread;

    /**
     * 根据Cmd执行的Protocol具体实现类
     */
    private GatewayProtocol useProtocol;

    public UdpComm(GatewayProtocol useProtocol, String serverIp) {
        this.useProtocol = useProtocol;
        this.serverIp = serverIp;
        // Links back so that GatewayProtocol.sendAndWait sends through this object.
        this.useProtocol.dataComm = this;
        connect();
    }

    @Override
    public void connect() {
        // Any earlier socket and thread are closed first, so a second call replaces them.
        close();
        try {
            udpSocket = new DatagramSocket();
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        if (udpSocket != null) {
            if (mReadThread != null) {
                // Interrupting alone does not wake a thread blocked in receive; closing the socket
                // makes that receive throw, which receive catches, and the loop then stops on the
                // interrupt flag.
                mReadThread.interrupt();
                mReadThread = null;
            }
            udpSocket.close();
            LogUtil.e(TAG, "socket closed");
        }
    }

    @Override
    public void send(byte[] data) {
        // 有延迟
        SystemClock.sleep(100);
        // The 100 ms pause runs on the caller's thread, and the host name is resolved again on
        // every send.
        try {
            outPacket = new DatagramPacket(data, data.length, InetAddress.getByName(serverIp), serverPort);
            udpSocket.send(outPacket);
            LogUtil.e(TAG, "send-->" + new String(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send (String msg){
        send(msg.getBytes());
    }


    @Override
    public void receive() {
        try {
            byte[] data = new byte[1024];
            inPacket = new DatagramPacket(data, data.length);
            udpSocket.receive(inPacket);
            // The reply's source becomes the new target, so commands follow the device that
            // answered.
            serverIp = inPacket.getAddress().getHostAddress();
            serverPort = inPacket.getPort();
            // Only the received length is copied out of the 1024-byte buffer; a longer datagram is
            // cut to 1024 bytes.
            if (inPacket.getLength() > 0) {
                byte[] dat = new byte[inPacket.getLength()];
                System.arraycopy(data, 0, dat, 0, dat.length);
                LogUtil.e(TAG,"received------>"+ new String(dat));
                useProtocol.dealWithRevData(dat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps 100 ms and then blocks in receive until a datagram arrives, since
            // no socket timeout is set.
            while (!isInterrupted()) {
                // 时延
                SystemClock.sleep(100);
                if (udpSocket == null) continue;
                receive();

            }
        }
    }
}
