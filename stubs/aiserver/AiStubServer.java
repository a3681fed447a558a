// Stand-in for the AI chat-completions service that app.ads.AiAdvisor calls. It computes its answer
// from the amounts in the prompt instead of asking a language model.
package aiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers POST /v1/chat/completions on localhost. Each line of the last user message is read as
 * a label and a "$amount" (e.g. "1. Rent, $1200" or "Groceries. $230"); the reply content is
 * "Total: $T. Largest: LABEL ($A, P%). Advice: ..." or, without amounts,
 * "No amounts were found in the prompt."
 */
public final class AiStubServer {

    public static final String PATH = "/v1/chat/completions";
    public static final int DEFAULT_PORT = 8765;

    private static final Pattern AMOUNT = Pattern.compile("\\$\\s*(-?\\d+(?:\\.\\d+)?)");
    private static final Pattern NUMBER_PREFIX = Pattern.compile("^\\d+\\.\\s+");
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private final HttpServer server;

    private AiStubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on localhost; port 0 picks any free port. */
    public static AiStubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, AiStubServer::handle);
        server.start();
        return new AiStubServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AiStubServer stub = start(port);
        System.out.println("AI stand-in server: http://localhost:" + stub.port() + PATH);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String prompt;
            try {
                prompt = userContent(readBody(exchange.getRequestBody()));
            } catch (RuntimeException e) {
                sendError(exchange, 400, "bad request: " + e.getMessage());
                return;
            }
            send(exchange, 200, completion(answer(prompt)));
        } finally {
            exchange.close();
        }
    }

    /** Content of the last "user" message, or "" if there is none. */
    private static String userContent(String body) {
        // The model, the other request fields and every message but the last user one are ignored
        // here, unlike a chat-completions service, whose reply depends on the whole conversation
        // and its settings.
        JsonArray messages = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("messages");
        if (messages == null) {
            throw new IllegalArgumentException("no messages");
        }
        String content = "";
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            JsonElement role = message.get("role");
            JsonElement text = message.get("content");
            if (role != null && "user".equals(role.getAsString()) && text != null && !text.isJsonNull()) {
                content = text.getAsString();
            }
        }
        return content;
    }

    /** The advice computed from the "$amount" on each line of the prompt. */
    static String answer(String prompt) {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal largest = null;
        String largestLabel = null;
        int entries = 0;
        for (String rawLine : prompt.split("\\R")) {
            String line = rawLine.trim();
            Matcher matcher = AMOUNT.matcher(line);
            int start = -1;
            BigDecimal amount = null;
            while (matcher.find()) { // the last "$amount" on the line is the entry's amount
                start = matcher.start();
                amount = new BigDecimal(matcher.group(1));
            }
            if (amount == null) {
                continue;
            }
            String label = NUMBER_PREFIX.matcher(line.substring(0, start).trim()).replaceFirst("");
            label = label.replaceAll("[\\s,.:;-]+$", "").trim();
            if (label.isEmpty()) {
                label = "entry " + (entries + 1);
            }
            entries++;
            total = total.add(amount);
            if (largest == null || amount.compareTo(largest) > 0) {
                largest = amount;
                largestLabel = label;
            }
        }
        if (entries == 0) {
            return "No amounts were found in the prompt.";
        }

        StringBuilder reply = new StringBuilder();
        reply.append("Total: $").append(money(total)).append(". ");
        reply.append("Largest: ").append(largestLabel).append(" ($").append(money(largest));
        if (total.signum() > 0) {
            int share = largest.multiply(HUNDRED).divide(total, 0, RoundingMode.HALF_UP).intValue();
            reply.append(", ").append(share).append("%). ");
            if (entries == 1) {
                reply.append("Advice: ").append(largestLabel)
                        .append(" is the only entry; cutting it by 10% would save $")
                        .append(money(tenth(largest))).append(".");
            } else if (share >= 50) {
                reply.append("Advice: ").append(largestLabel)
                        .append(" takes at least half of the total; cutting it by 10% would save $")
                        .append(money(tenth(largest))).append(".");
            } else {
                reply.append("Advice: no single entry takes half of the total; cutting every entry by 10% would save $")
                        .append(money(tenth(total))).append(".");
            }
        } else {
            reply.append("). Advice: the total is not positive, so there is nothing to cut.");
        }
        return reply.toString();
    }

    private static BigDecimal tenth(BigDecimal amount) {
        return amount.divide(BigDecimal.TEN, 0, RoundingMode.HALF_UP);
    }

    /** Whole amounts without decimals, others with two. */
    private static String money(BigDecimal amount) {
        BigDecimal stripped = amount.stripTrailingZeros();
        if (stripped.scale() <= 0) {
            return amount.setScale(0, RoundingMode.UNNECESSARY).toPlainString();
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject completion(String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", content);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject response = new JsonObject();
        // The reply carries only object and choices, without the id, model and usage fields that a
        // chat-completions service returns.
        response.addProperty("object", "chat.completion");
        response.add("choices", choices);
        return response;
    }

    private static void sendError(HttpExchange exchange, int status, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        JsonObject response = new JsonObject();
        response.add("error", error);
        send(exchange, status, response);
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
