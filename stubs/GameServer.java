// A plain stand-in for the card game's server, which cannot be had: one table of four seats on
// loopback only, bots in every seat no person holds. Start: java stubs/GameServer.java 8801
// It speaks the line protocol of DESIGN.md: JOIN, READY, PLAY, PASS, HOST, LEAVE, CLOSE, WATCH,
// ALLOWWATCH, CHAT, REFRESH in; TABLE, PLAYER, STATUS, DEAL, TURN, PLAY, PASS, TAKE, OVER, CHAT,
// ASKWATCH, ASKCLOSE, ASKHOST, HISTORY, REFUSED out.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class GameServer {
    static final int SEATED = 1, READY = 2, PLAYING = 4, HOSTED = 0x20, OFFLINE = 64;

    static class Client {
        final Socket socket;
        final PrintWriter out;
        String name = "";
        int seat = -1;          // own seat, or the watched seat for a watcher
        boolean watcher;
        boolean allowWatching = true;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        void send(String line) { out.println(line); }

        void close() { try { socket.close(); } catch (IOException e) { } }
    }

    final Client[] persons = new Client[4];       // null: a bot plays the seat
    final int[] status = {READY, READY, READY, READY};
    final boolean[] botPlays = new boolean[4];    // a dropped or departed person's seat this game
    final int[] totals = new int[4];
    final List<Client> clients = new ArrayList<>();
    final List<Client> waiting = new ArrayList<>();
    final List<List<String>> history = new ArrayList<>();
    final List<List<Integer>> hands = new ArrayList<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    final Random random = new Random();

    boolean running, firstGame = true, asking;
    int turn, lastPlayer, lastCount, lastRank, tablePoints, nextLeader;
    final boolean[] passed = new boolean[4];
    final int[] taken = new int[4];
    final List<Integer> finished = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8801;
        GameServer server = new GameServer();
        for (int i = 0; i < 4; i++) {
            server.history.add(new ArrayList<>());
            server.hands.add(new ArrayList<>());
        }
        ServerSocket listen = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        System.out.println("GameServer stand-in on " + listen.getLocalSocketAddress());
        while (true) {
            Client c = new Client(listen.accept());
            new Thread(() -> server.serve(c)).start();
        }
    }

    void serve(Client c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (this) {
                    handle(c, line);
                }
            }
        } catch (IOException e) {
            // dropped
        }
        synchronized (this) {
            drop(c);
        }
    }

    String name(int seat) { return persons[seat] != null ? persons[seat].name : "电脑" + (seat + 1); }

    String playerLine(int seat) {
        return "PLAYER " + seat + " " + status[seat] + " " + (persons[seat] != null ? 0 : 1) + " 1000 " + totals[seat] + " " + name(seat);
    }

    boolean botSeat(int seat) { return persons[seat] == null || botPlays[seat] || (status[seat] & HOSTED) != 0; }

    // a line for one seat: its person, the watchers of that seat, and the seat's history
    void toSeat(int seat, String line) {
        history.get(seat).add(line);
        for (Client c : clients)
            if (c.seat == seat && (c.watcher || c == persons[seat])) c.send(line);
    }

    void toAll(String line) { for (int s = 0; s < 4; s++) toSeat(s, line); }

    void sendTable(Client c, int watching) {
        c.send("TABLE " + c.seat + " " + watching + " 1");
        for (int s = 0; s < 4; s++) c.send(playerLine(s));
    }

    void handle(Client c, String line) {
        String[] f = line.split(" ", 2);
        String arg = f.length > 1 ? f[1] : "";
        switch (f[0]) {
        case "JOIN": join(c, arg); break;
        case "READY":
            if (c.watcher || c.seat < 0 || running) break;
            status[c.seat] = READY | (status[c.seat] & HOSTED);
            toAll("STATUS " + c.seat + " " + status[c.seat]);
            startIfReady();
            break;
        case "PLAY": if (!c.watcher && c.seat == turn && running) play(c.seat, arg); break;
        case "PASS": if (!c.watcher && c.seat == turn && running) pass(c.seat); break;
        case "HOST":
            if (c.watcher || c.seat < 0) break;
            status[c.seat] = "1".equals(arg) ? status[c.seat] | HOSTED : status[c.seat] & ~HOSTED;
            toAll("STATUS " + c.seat + " " + status[c.seat]);
            if (running && turn == c.seat) scheduleBot();
            break;
        case "LEAVE": leave(c); break;
        case "CLOSE":
            if (!asking) break;
            asking = false;
            if ("1".equals(arg)) over();
            else if (botSeat(turn)) scheduleBot();
            break;
        case "WATCH": answerWatch(c, "1".equals(arg)); break;
        case "ALLOWWATCH": c.allowWatching = "1".equals(arg); break;
        case "CHAT":
            for (Client o : clients)
                if (o.seat >= 0) o.send("CHAT " + c.seat + " " + c.name + " " + arg);
            break;
        case "REFRESH": for (int s = 0; s < 4; s++) c.send(playerLine(s)); break;
        default: break;
        }
    }

    void join(Client c, String name) {
        c.name = name.isEmpty() ? "玩家" : name;
        clients.add(c);
        for (int s = 0; s < 4 && !running; s++) {
            if (persons[s] == null) {
                persons[s] = c;
                c.seat = s;
                status[s] = SEATED;
                sendTable(c, 0);
                for (Client o : clients) if (o != c && o.seat >= 0) o.send(playerLine(s));
                return;
            }
        }
        // the game runs or no seat is free: a seated person is asked to admit a watcher
        waiting.add(c);
        askWatch();
    }

    void askWatch() {
        if (waiting.isEmpty()) return;
        Client asked = null;
        for (int s = 3; s >= 0; s--)
            if (persons[s] != null && !botPlays[s] && (asked == null || persons[s].allowWatching)) asked = persons[s];
        if (asked == null) {
            Client w = waiting.remove(0);
            w.send("REFUSED");
            w.close();
            return;
        }
        asked.send("ASKWATCH " + waiting.get(0).name);
    }

    void answerWatch(Client asked, boolean admit) {
        if (waiting.isEmpty() || asked.watcher) return;
        Client w = waiting.remove(0);
        if (!admit) {
            w.send("REFUSED");
            w.close();
        } else {
            w.watcher = true;
            w.seat = asked.seat;
            sendTable(w, 1);
            w.send("HISTORY 1");
            for (String h : history.get(w.seat)) w.send(h);
            w.send("HISTORY 0");
        }
        askWatch();
    }

    void startIfReady() {
        for (int s = 0; s < 4; s++)
            if (persons[s] != null && (status[s] & READY) == 0) return;
        List<Integer> deck = new ArrayList<>();
        for (int i = 0; i < 52; i++) deck.add(i);
        Collections.shuffle(deck, random);
        running = true;
        finished.clear();
        Arrays.fill(taken, 0);
        Arrays.fill(passed, false);
        tablePoints = 0;
        lastCount = 0;
        for (int s = 0; s < 4; s++) {
            history.get(s).clear();
            List<Integer> hand = hands.get(s);
            hand.clear();
            hand.addAll(deck.subList(s * 13, s * 13 + 13));
            Collections.sort(hand);
            if (firstGame && hand.contains(0)) nextLeader = s;
            status[s] = PLAYING | (status[s] & HOSTED);
        }
        firstGame = false;
        for (int s = 0; s < 4; s++) toAll("STATUS " + s + " " + status[s]);
        for (int s = 0; s < 4; s++) {
            StringBuilder deal = new StringBuilder("DEAL " + nextLeader);
            for (int card : hands.get(s)) deal.append(' ').append(card);
            toSeat(s, deal.toString());
        }
        setTurn(nextLeader, true);
    }

    void setTurn(int seat, boolean lead) {
        turn = seat;
        if (lead) {
            lastCount = 0;
            Arrays.fill(passed, false);
        }
        toAll("TURN " + seat + " " + (lead ? 1 : 0));
        if (botSeat(seat)) scheduleBot();
    }

    void scheduleBot() {
        final int seat = turn;
        timer.schedule(() -> {
            synchronized (GameServer.this) {
                if (running && !asking && turn == seat && botSeat(seat)) botMove(seat);
            }
        }, 600, TimeUnit.MILLISECONDS);
    }

    // a bot leads its lowest card and follows with the lowest group that beats the table
    void botMove(int seat) {
        List<Integer> hand = hands.get(seat);
        int need = lastCount == 0 ? 1 : lastCount;
        for (int rank = lastCount == 0 ? 0 : lastRank + 1; rank < 13; rank++) {
            StringBuilder cards = new StringBuilder();
            int n = 0;
            for (int card : hand)
                if (card / 4 == rank && n < need) { cards.append(n++ == 0 ? "" : " ").append(card); }
            if (n == need) { play(seat, cards.toString()); return; }
        }
        pass(seat);
    }

    void play(int seat, String arg) {
        List<Integer> hand = hands.get(seat);
        String[] f = arg.trim().split(" ");
        int[] cards = new int[f.length];
        try {
            for (int i = 0; i < f.length; i++) cards[i] = Integer.parseInt(f[i]);
        } catch (NumberFormatException e) {
            return;
        }
        if (cards.length > 4 || (lastCount != 0 && (cards.length != lastCount || cards[0] / 4 <= lastRank))) return;
        for (int i = 0; i < cards.length; i++)
            if (cards[i] / 4 != cards[0] / 4 || !hand.contains(cards[i])) return;
        for (int card : cards) {
            hand.remove(Integer.valueOf(card));
            int rank = card / 4;
            tablePoints += rank == 2 ? 5 : rank == 7 || rank == 10 ? 10 : 0;
        }
        lastCount = cards.length;
        lastRank = cards[0] / 4;
        lastPlayer = seat;
        Arrays.fill(passed, false);
        toAll("PLAY " + seat + " " + arg.trim());
        if (hand.isEmpty()) finished.add(seat);
        if (hands.get(0).isEmpty() && hands.get(2).isEmpty() || hands.get(1).isEmpty() && hands.get(3).isEmpty()) {
            over();
            return;
        }
        next();
    }

    void pass(int seat) {
        if (lastCount == 0) return;
        passed[seat] = true;
        toAll("PASS " + seat);
        next();
    }

    // the next seat holding cards, or the end of the trick when every other holder has passed
    void next() {
        boolean trickOver = true;
        for (int s = 0; s < 4; s++)
            if (s != lastPlayer && !hands.get(s).isEmpty() && !passed[s]) trickOver = false;
        if (trickOver) {
            take();
            int leader = lastPlayer;
            while (hands.get(leader).isEmpty()) leader = (leader + 1) % 4;
            setTurn(leader, true);
            return;
        }
        int s = (turn + 1) % 4;
        while (hands.get(s).isEmpty() || passed[s]) s = (s + 1) % 4;
        setTurn(s, false);
    }

    void take() {
        taken[lastPlayer] += tablePoints;
        toAll("TAKE " + lastPlayer + " " + tablePoints);
        tablePoints = 0;
    }

    void over() {
        if (lastCount > 0 || tablePoints > 0) take();
        running = false;
        nextLeader = finished.isEmpty() ? nextLeader : finished.get(0);
        toAll("OVER " + taken[0] + " " + taken[1] + " " + taken[2] + " " + taken[3]);
        for (int s = 0; s < 4; s++) {
            totals[s] += taken[s];
            if (persons[s] != null && (botPlays[s] || persons[s].socket.isClosed())) {
                persons[s] = null;   // the departed person's seat goes to a bot
                botPlays[s] = false;
            }
            status[s] = persons[s] == null ? READY : SEATED | (status[s] & HOSTED);
            if ((status[s] & HOSTED) != 0) persons[s].send("ASKHOST");
        }
    }

    void leave(Client c) {
        if (!c.watcher && c.seat >= 0 && persons[c.seat] == c) {
            if (!running) {
                persons[c.seat] = null;
                status[c.seat] = READY;
                for (Client o : clients) if (o != c && o.seat >= 0) o.send(playerLine(c.seat));
            } else if ((status[c.seat] & HOSTED) != 0) {
                botPlays[c.seat] = true;    // stays hosted to the game's end
            } else {
                clients.remove(c);
                c.close();
                lost(c.seat);
                return;
            }
        }
        clients.remove(c);
        waiting.remove(c);
        c.close();
    }

    void drop(Client c) {
        if (clients.contains(c)) leave(c);
        waiting.remove(c);
    }

    // a seated person dropped mid-game: the other seated people decide to end the game or not
    void lost(int seat) {
        botPlays[seat] = true;
        status[seat] = OFFLINE;
        toAll("STATUS " + seat + " " + status[seat]);
        asking = false;
        for (int s = 0; s < 4; s++) {
            if (persons[s] != null && s != seat && !botPlays[s]) {
                persons[s].send("ASKCLOSE " + persons[seat].name);
                asking = true;
            }
        }
        if (!asking && botSeat(turn)) scheduleBot();
    }
}
