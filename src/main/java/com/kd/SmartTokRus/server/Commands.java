/*
 * Builds binary command packets for a gateway and writes them to a socket. Callers make 6-byte
 * commands with setCommand, submitTemp or submitReserve, which queue them in mutableData through
 * addCommand. submitCommand then starts a thread that, under this object's lock, lays out the
 * header and the queued commands with makePacket, writes them and resets the queue with clear.
 * setGatewayID also resets the queue, so it must come before commands are queued, and
 * setOutputStream must supply the socket before anything can be sent.
 */
package com.kd.SmartTokRus.server;

import android.util.Log;

import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.utils.Logs;

import java.math.BigInteger;
import java.net.Socket;

public class Commands {
    public static byte CMD_OPERATEMODE_POWER_OFF       =  1;
    public static byte CMD_OPERATEMODE_POWER_ON        =  2;
    public static byte CMD_OPERATEMODE_GOOUT_OFF       =  3;
    public static byte CMD_OPERATEMODE_GOOUT_ON        =  4;
    public static byte CMD_OPERATEMODE_INSIDE_HEAT     =  5;
    public static byte CMD_OPERATEMODE_ONDOL_HEAT      =  6;
    public static byte CMD_OPERATEMODE_REPEAT_RESERVE  =  7;
    public static byte CMD_OPERATEMODE_CIRCLE_RESERVE  =  8;
    public static byte CMD_OPERATEMODE_SIMPLE_RESERVE  =  9;
    public static byte CMD_OPERATEMODE_HOTWATER_ON     = 10;
    public static byte CMD_OPERATEMODE_HOTWATER_OFF    = 11;
    public static byte CMD_OPERATEMODE_WATER_SET_TEMP  = 12;
    public static byte CMD_OPERATEMODE_QUICK_HOTWATER  = 13;
    public static byte CMD_OPERATEMODE_HEAT_LEVEL      = 14;
    public BaseActivity activity;
    public byte seq        = 0;
    public byte cmd        = (byte)0x83;
    public byte dataLength = 0;
    public byte gatewayID[] = new byte[8];
    public byte cmdCnt     = 0;
    public byte mutableData[] = new byte[256];

    public Socket socket    = null;
    public void setOutputStream(Socket socket){
        this.socket = socket;
    }

    public synchronized void clear(){
        this.seq         = 0;
        this.cmd         = (byte)0x83;
        // 15 is the header length plus two; each queued command adds 6, and the packet sent is
        // dataLength minus 2 bytes long.
        this.dataLength  = 15;
        this.cmdCnt      = 0;
        this.mutableData = new byte[256];
    }

    /**
     * Reads the id as pairs of hex digits, so "0a1b" gives {0x0a, 0x1b, 0, 0, 0, 0, 0, 0}. A
     * trailing odd digit is ignored, more than 16 digits overflow the 8-byte buffer, and a non-hex
     * pair throws NumberFormatException.
     */
    public void setGatewayID(String id){

        byte[] byteBuffer = new byte[8];

        int index = 0;
        for (int i = 0; i < id.length() - 1; i+=2) {
            String byteID = id.substring(i, i + 2);
            int decimal = Integer.parseInt(byteID, 16);
            byteBuffer[index] = (byte) decimal;
            index++;
        }
        this.setGatewayID(byteBuffer);
    }

    public void setGatewayID(byte[] gatewayID){
        // Clears first, so any commands queued for the previous gateway are dropped.
        this.clear();
        this.gatewayID  = gatewayID;
    }

    /**
     * Copies the first 6 bytes of command into slot cmdCnt, at offset cmdCnt * 6; for example, the
     * third command fills bytes 12 to 17. A command shorter than 6 bytes throws.
     */
    public synchronized void addCommand(byte[] command){
        for(int i = 0; i < 6; i++){
            mutableData[cmdCnt * 6 + i] = command[i];
        }
        this.dataLength += 6;
        this.cmdCnt++;
    }

    /**
     * Layout: seq, cmd, length, a zero byte, the gateway ID from index 4, the command count at
     * index 12, then the commands from index 13. sendData must hold at least 13 + 6 * cmdCnt
     * bytes.
     */
    public byte[] makePacket(byte[] sendData){
        sendData[0] = this.seq;
        sendData[1] = this.cmd;
        sendData[2] = this.dataLength;
        sendData[3] = 0;
        for(int i = 0; i < gatewayID.length; i++){
            sendData[4 + i] = gatewayID[i];
            Logs.e("COMMAND PPP=============", String.format("%02x",  gatewayID[i]));
        }
        sendData[12] = this.cmdCnt;

        for(int i = 13; i < 13 + cmdCnt * 6; i++){
            sendData[i] = mutableData[i-13];
        }

        return sendData;
    }

    public byte[] setCommand(byte type, byte value) {
        return setCommand(type, value, true);
    }

    public byte[] setCommand(byte type, byte value, boolean sendToServer) {
        // An empty queue means a new packet, so the header fields are reset, including the length
        // of 15.
        if(cmdCnt == 0){
            clear();
        }
        byte[] command = {type, value, 0, 0, 0, 0};
        // With false, the command is returned unqueued, so callers can fill bytes 3 to 5 before
        // queueing it themselves.
        if (sendToServer) {
            submitCommand(command);
        }
        return command;
    }

    public byte[] submitTemp(byte type, byte value, int temp) {
        return submitTemp(type, value, temp, true);
    }

    public byte[] submitTemp(byte type, byte value, int temp, boolean sendToServer) {
        byte[] command = setCommand(type, value, false);
        // Only the low 8 bits are kept, so 300 becomes 44.
        command[5] = (byte) temp;
        if (sendToServer) {
            submitCommand(command);
        }
        return command;
    }

    public byte[] submitReserve(byte type, byte value, int hour, int minute) {
        return submitReserve(type, value, hour, minute, true);
    }

    public byte[] submitReserve(byte type, byte value, int hour, int minute, boolean sendToServer) {
        byte[] command = setCommand(type, value, false);
        // Hour goes in byte 4 and minute in byte 5; the overload with a day also sets byte 3.
        command[4] =  (byte) hour;
        command[5] = (byte) minute;
        if (sendToServer) {
            submitCommand(command);
        }
        return command;
    }

    public byte[] submitReserve(byte type, byte value, int day, int hour, int minute) {
        return submitReserve(type, value, day, hour, minute, true);
    }

    public byte[] submitReserve(byte type, byte value, int day, int hour, int minute, boolean sendToServer) {
        byte[] command = setCommand(type, value, false);
        command[3] = (byte) day;
        command[4] =  (byte) hour;
        command[5] = (byte) minute;
        if (sendToServer) {
            submitCommand(command);
        }
        return command;
    }

    /**
     * The packet is built on the new thread from the queue as it is when the thread runs, holding
     * the lock until clear(), so commands added meanwhile wait for the next send. A thread that
     * finds the queue empty sends nothing. With no socket the queue is dropped, as setGatewayID
     * drops it anyway before a socket is set.
     */
    public synchronized void submitCommand() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Commands.this) {
                    if(socket == null || cmdCnt == 0){
                        clear();
                        return;
                    }

                    // With one command, dataLength is 21, which gives 19 bytes: 13 of header and 6
                    // of command.
                    byte[] sendData = new byte[dataLength-2];
                    sendData = makePacket(sendData);
                    String str = "";
                    for (int i : sendData){
                        str+=String.valueOf(i);
                    }
                    System.out.println(str);

                    // Used only to log the packet as hex.
                    BigInteger packetNumber = new BigInteger(sendData);
                    Logs.e("COMMAND=============", packetNumber.toString(16));

                    try {
                        socket.getOutputStream().write(sendData);
                        Log.e("ddd", "=====  : " + packetNumber.toString(16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when the write throws, so failed commands are dropped, not
                    // retried.
                    clear();
                }
            }
        }).start();
    }

    /**
     * Each call starts its own thread, but the first thread to run sends the whole queue, so quick
     * calls can share one packet.
     */
    public void submitCommand(byte[] command) {
        addCommand(command);
        submitCommand();
    }
}
