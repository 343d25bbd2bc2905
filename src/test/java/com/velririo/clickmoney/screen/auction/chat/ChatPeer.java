/*
 * Acts as the second chat user in a test. It creates a fresh backend user under the shared State's
 * lock, opens its own socket.io connection to the host named by the clickmoney.host.chat property,
 * waits for the connect, then authenticates with that user's number and token. Pushed "messages"
 * and "readMessage" events collect in lists that the test thread polls. Each emit blocks up to ten
 * seconds for its ack.
 */
package com.velririo.clickmoney.screen.auction.chat;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer;
import stubs.backend.State;

/**
 * The other user of a chat test: a second socket.io client (its own connection, not the app's
 * ChatManager socket) logged in to stubs/chat as a new backend user.
 */
class ChatPeer implements AutoCloseable {

    final State.User user;
    final String id;
    /**
     * Written on the socket's event thread and read by the test thread, hence copy-on-write lists.
     * Every element of each pushed messages array is appended in arrival order.
     */
    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    final List<JSONObject> readReceipts = new CopyOnWriteArrayList<>();
    private final Socket socket;

    ChatPeer(String name) throws Exception {
        State state = BackendServer.ensureStarted().state;
        synchronized (state) {
            // The nanoTime suffix keeps each peer's login distinct; the second argument is the
            // current time in seconds.
            user = state.createUser("chat-peer-" + System.nanoTime(), System.currentTimeMillis() / 1000);
            user.name = name;
        }
        id = String.valueOf(user.no);
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // Straight to websocket: an emit during the polling-to-websocket upgrade can lose its ack.
        options.transports = new String[] {WebSocket.NAME};
        socket = IO.socket(System.getProperty("clickmoney.host.chat"), options);
        socket.on("messages", args -> {
            JSONArray list = (JSONArray) args[0];
            for (int i = 0; i < list.length(); i++) received.add(list.optJSONObject(i));
        });
        socket.on("readMessage", args -> readReceipts.add((JSONObject) args[0]));
        CompletableFuture<Void> connected = new CompletableFuture<>();
        // Registered before connect() so a fast connect cannot fire before anyone listens.
        socket.once(Socket.EVENT_CONNECT, args -> connected.complete(null));
        socket.connect();
        connected.get(10, TimeUnit.SECONDS);
        // Goes through call, so construction fails unless the server answers status 1.
        call("authenticate", new JSONObject().put("id", id).put("token", user.token));
    }

    /** Emits an event and returns its ack; fails unless its status is 1. */
    JSONObject call(String event, JSONObject data) throws Exception {
        JSONObject answer = answer(event, data);
        if (answer.optInt("status") != 1) throw new AssertionError(event + ": " + answer);
        return answer;
    }

    JSONObject answer(String event, JSONObject data) throws Exception {
        CompletableFuture<JSONObject> ack = new CompletableFuture<>();
        // Waits on the ack only; a missing ack surfaces as a TimeoutException after ten seconds.
        socket.emit(event, data, (Ack) args -> ack.complete((JSONObject) args[0]));
        return ack.get(10, TimeUnit.SECONDS);
    }

    String joinRoom(String userId) throws Exception {
        return call("joinRoom", new JSONObject().put("userId", userId)).getJSONObject("room").getString("id");
    }

    JSONObject send(String roomId, String text) throws Exception {
        // Uses answer, not call, so a refused message (status 0) reaches the test instead of
        // failing here.
        return answer("message", new JSONObject().put("roomId", roomId).put("text", text));
    }

    @Override
    public void close() {
        socket.disconnect();
        socket.off();
    }
}
