// Stand-in for the smart-home gateway (a device): answers GatewayProtocol's UDP commands and
// the gw_remove command sent over MQTT.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Gateway with the given id. UDP on 127.0.0.1: each datagram is one JSON command, answered to
 * its sender with {"ack":"ok","sid":id} or {"ack":"error","reason":..}. MQTT: {"cmd":"gw_remove"}
 * on /dp/<user>/<id> is answered on /up/<user>/<id>.
 */
public class GatewayServer {

    private static final Gson GSON = new Gson();

    private final String id;
    private final String brokerUrl;
    private final int udpPort;
    private DatagramSocket socket;
    private MqttClient mqtt;

    public GatewayServer(String id, String brokerUrl, int udpPort) {
        this.id = id;
        this.brokerUrl = brokerUrl;
        this.udpPort = udpPort;
    }

    public static void main(String[] args) throws Exception {
        GatewayServer gateway = new GatewayServer(args.length > 0 ? args[0] : "gw0001",
                args.length > 1 ? args[1] : "tcp://127.0.0.1:1883", 9001);
        gateway.start();
        System.out.println("Gateway stand-in " + gateway.id + " on udp://127.0.0.1:9001, broker " + gateway.brokerUrl);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), udpPort));
        final DatagramSocket udp = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        udp.receive(in);
                        String command = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                        byte[] out = answer(command).getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    } catch (IOException e) {
                        if (!udp.isClosed())
                            System.err.println("gateway udp: " + e);
                    }
                }
            }
        }, "gateway-udp");
        reader.setDaemon(true);
        reader.start();
        try {
            mqtt = new MqttClient(brokerUrl, "gw-" + id + "-" + System.nanoTime(), new MemoryPersistence());
            mqtt.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    try {
                        mqtt.subscribe("/dp/+/" + id, 1);
                    } catch (MqttException e) {
                        System.err.println("gateway mqtt subscribe: " + e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    System.err.println("gateway mqtt connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    onCommand(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            mqtt.connect(options);
        } catch (MqttException e) {
            System.err.println("gateway mqtt: broker " + brokerUrl + " not reachable, UDP only: " + e);
        }
    }

    public void stop() {
        if (socket != null)
            socket.close();
        if (mqtt != null) {
            try {
                if (mqtt.isConnected())
                    mqtt.disconnect();
                mqtt.close();
            } catch (MqttException e) {
                System.err.println("gateway mqtt stop: " + e);
            }
            mqtt = null;
        }
    }

    /**
     * The reply to one UDP command. GatewayProtocol looks for "ok" and "error" anywhere in the
     * frame, so no error reply contains "ok" and no reply is nested.
     */
    String answer(String command) {
        JsonObject c = parse(command);
        if (c == null || !"set".equals(text(c, "cmd")))
            return error("bad command");
        String model = text(c, "model");
        if ("wifi_apclient".equals(model)) {
            String enable = text(c, "enable");
            if ("no".equals(enable))
                return ok();
            int length = text(c, "password").length();
            if ("yes".equals(enable) && !text(c, "ssid").isEmpty() && length >= 8 && length <= 63)
                return ok();
            return error("wrong wifi settings");
        } else if ("checkpassword".equals(model)) {
            return ok();
        } else if ("server_ip_port_heartbeat".equals(model)) {
            if (!text(c, "ip").isEmpty() && !text(c, "port").isEmpty())
                return ok();
            return error("missing ip or port");
        }
        return error("unsupported model");
    }

    private void onCommand(String topic, String payload) throws MqttException {
        JsonObject c = parse(payload);
        String[] levels = topic.split("/");
        // topic is /dp/<user>/<id>, so levels are "", "dp", user, id
        if (c != null && "gw_remove".equals(text(c, "cmd")) && levels.length == 4) {
            String reply = "{\"rsp\":\"gw_remove\",\"sid\":" + GSON.toJson(id) + ",\"result\":\"ok\"}";
            mqtt.publish("/up/" + levels[2] + "/" + id, reply.getBytes(StandardCharsets.UTF_8), 1, false);
        }
    }

    private String ok() {
        return "{\"ack\":\"ok\",\"sid\":" + GSON.toJson(id) + "}";
    }

    private static String error(String reason) {
        return "{\"ack\":\"error\",\"reason\":\"" + reason + "\"}";
    }

    private static JsonObject parse(String json) {
        try {
            return GSON.fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
