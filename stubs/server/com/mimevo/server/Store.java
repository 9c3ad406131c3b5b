// Backend stand-in: the in-memory data of the app's backend, seeded from seed.json.
package com.mimevo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.*;
import java.util.stream.Collectors;

/** Every record of the stand-in. Public fields, so tests can look at and arrange the data. */
public final class Store {
    public static final class User {
        public int id;
        public String email = "", password = "", fbId = "", first = "", last = "", profile = "", signupLevel = "1",
                anonymous = "0", greek = "N", orgId = "", referral = "", code = "", linkToken = "", accountId = "",
                spareActive = "1", reoccurActive = "1", push = "1", verifyToken = "";
        public boolean verified;
        public Map<String, String> donorCard;
        public final Map<String, String> devices = new LinkedHashMap<>();
        public final Set<String> muted = new HashSet<>();
        public final Set<Integer> blocked = new LinkedHashSet<>();
        public String name() { String n = (first + " " + last).trim(); return n.isEmpty() ? email : n; }
    }
    public static final class Fav { public int id, userId, hbcuId; public String percent = "0", type = "0"; }
    public static final class Hbcu { public int id; public String title, logo; public List<String> images = new ArrayList<>(); }
    public static final class Org { public int id; public String title, logo; }
    public static final class Donation { public int id, userId, hbcuId, challengeId, cardId; public double amount; public String kind; public LocalDateTime at; }
    public static final class Card { public int id, userId; public String last4, token, type, name, sourceId, expMonth, expYear; public boolean isDefault; }
    public static final class Recurring { public int id, userId, hbcuId, cardId, amount; public String cycle; public LocalDateTime next; }
    public static final class Bank { public String insId, name, logo; }
    public static final class Account { public String id, insId, name, mask, subtype; public final List<Txn> txns = new ArrayList<>(); }
    public static final class Txn { public String id, name, amount, date; }
    public static final class Spare { public int id, userId; public String txnId, accountId, place, status; public double amount; public boolean donated; }
    public static final class Challenge { public int id; public String name, type, image, about, description, terms, topBanner; public LocalDateTime start, end; }
    public static final class Proof { public int id, challengeId, userId; public String phone, photo, caption, description; }
    public static final class Poll { public int id, userId; public String question, expires; public String[] options = new String[4]; public final Map<Integer, Integer> votes = new LinkedHashMap<>(); }
    public static final class Event { public int id, userId; public String title, location, description, fromDate, fromTime, toDate, toTime; public final Map<Integer, String> rsvp = new LinkedHashMap<>(); }
    public static final class Comment { public int id, userId; public String community, text; public LocalDateTime at; }
    public static final class Club { public int id, hbcuId, ownerId; public boolean approved; public Set<Integer> members = new LinkedHashSet<>(); public JsonObject fields; }
    /** A mail sent: link is the verification link, or the password reset token. */
    public static final class Mail { public String to, subject, link; public LocalDateTime at; }

    public final List<User> users = new ArrayList<>();
    public final List<Fav> favs = new ArrayList<>();
    public final List<Hbcu> hbcus = new ArrayList<>();
    public final List<Org> orgs = new ArrayList<>();
    public final List<Donation> donations = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Recurring> recurring = new ArrayList<>();
    public final List<Bank> banks = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final List<Spare> spares = new ArrayList<>();
    public final List<Challenge> challenges = new ArrayList<>();
    public final List<Proof> proofs = new ArrayList<>();
    public final List<Poll> polls = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Club> clubs = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    /** {user_id, message, time} per feedback sent. */
    public final List<String[]> feedback = new ArrayList<>();
    /** {email, token, time} per password reset asked for. */
    public final List<String[]> resets = new ArrayList<>();
    /** Chat post id to the ids of the users who liked it (chat posts live in the chat service). */
    public final Map<String, Set<Integer>> likes = new LinkedHashMap<>();
    /** Statement token to {user_id, from, to}: what a statement PDF link stands for. */
    public final Map<String, String[]> statements = new HashMap<>();
    /** Uploaded files by relative path. */
    public final Map<String, byte[]> files = new HashMap<>();
    public JsonObject settings = new JsonObject();
    /** "http://127.0.0.1:PORT/", set by BackendServer. */
    public String host = "";
    private int seq = 1000;
    private final Random random = new Random();

    public int nextId() { return ++seq; }
    public String token(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }
    public static LocalDateTime now() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0); }

    // ---- look-ups (null when absent)
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
    private static <T> T first(List<T> l, java.util.function.Predicate<T> p) { for (T t : l) if (p.test(t)) return t; return null; }
    public User user(String id) { int n = num(id); return first(users, u -> u.id == n); }
    public User userByEmail(String email) { return email == null || email.isBlank() ? null : first(users, u -> u.email.equalsIgnoreCase(email.trim())); }
    public User userById(int id) { return first(users, u -> u.id == id); }
    public Hbcu hbcu(String id) { int n = num(id); return first(hbcus, h -> h.id == n); }
    public Hbcu hbcu(int id) { return first(hbcus, h -> h.id == id); }
    public Org org(String id) { int n = num(id); return first(orgs, o -> o.id == n); }
    public Account account(String id) { return id == null ? null : first(accounts, a -> a.id.equals(id)); }
    public Bank bank(String insId) { return first(banks, b -> b.insId.equals(insId)); }
    public Challenge challenge(String id) { int n = num(id); return first(challenges, c -> c.id == n); }
    public Spare spare(int userId, String txnId) { return first(spares, s -> s.userId == userId && s.txnId.equals(txnId)); }
    public List<Fav> favs(User u, boolean shownOnly) {
        return favs.stream().filter(f -> f.userId == u.id && (!shownOnly || f.type.equals("0"))).collect(Collectors.toList());
    }
    public List<Card> cards(User u) { return cards.stream().filter(c -> c.userId == u.id).collect(Collectors.toList()); }
    /** The user's default card, else the first one, else null. */
    public Card defaultCard(User u) {
        List<Card> l = cards(u);
        return l.stream().filter(c -> c.isDefault).findFirst().orElse(l.isEmpty() ? null : l.get(0));
    }
    /** A test hook: marks the address as verified, as the mailed link does. */
    public boolean verifyEmail(String email) { User u = userByEmail(email); if (u != null) u.verified = true; return u != null; }
    /** A test hook: records a like of a chat post. */
    public void like(String postId, int userId) { likes.computeIfAbsent(postId, k -> new LinkedHashSet<>()).add(userId); }

    public Donation donate(User u, int hbcuId, double amount, String kind, int challengeId, int cardId) {
        Donation d = new Donation();
        d.id = nextId(); d.userId = u.id; d.hbcuId = hbcuId; d.amount = Math.round(amount * 100) / 100.0; d.kind = kind;
        d.challengeId = challengeId; d.cardId = cardId; d.at = now();
        donations.add(d);
        return d;
    }

    /** Charges every recurring plan that is due and not paused; each charge is a donation. */
    public void chargeDue() {
        LocalDateTime now = now();
        for (Recurring r : recurring) {
            User u = userById(r.userId);
            while (u != null && !r.next.isAfter(now)) {
                Card c = cards.stream().filter(k -> k.id == r.cardId).findFirst().orElse(defaultCard(u));
                if (u.reoccurActive.equals("1") && c != null) donate(u, r.hbcuId, r.amount, "recurring", 0, c.id).at = r.next;
                r.next = r.cycle.equals("0") ? r.next.plusWeeks(1) : r.next.plusMonths(1);
            }
        }
    }

    // ---- seed
    /** Loads the seed: the system property server.seed, else stubs/server/com/mimevo/server/seed.json, else the class path. */
    public static Store load() {
        String prop = System.getProperty("server.seed");
        Path path = Path.of(prop != null ? prop : "stubs/server/com/mimevo/server/seed.json");
        try (InputStream in = Files.exists(path) ? Files.newInputStream(path) : Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not found at " + path.toAbsolutePath());
            Store s = new Store();
            s.seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    private static int i(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
    private static Iterable<JsonObject> each(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(k)) o.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private void seed(JsonObject j) {
        LocalDateTime now = now();
        settings = j.getAsJsonObject("settings");
        for (JsonObject o : each(j, "hbcus")) {
            Hbcu h = new Hbcu(); h.id = i(o, "id"); h.title = str(o, "title"); h.logo = str(o, "logo");
            if (o.has("images")) o.getAsJsonArray("images").forEach(e -> h.images.add(e.getAsString()));
            hbcus.add(h);
        }
        for (JsonObject o : each(j, "orgs")) { Org g = new Org(); g.id = i(o, "id"); g.title = str(o, "title"); g.logo = str(o, "logo"); orgs.add(g); }
        for (JsonObject o : each(j, "banks")) {
            Bank b = new Bank(); b.insId = str(o, "ins_id"); b.name = str(o, "name"); b.logo = BackendServer.base64Png(str(o, "color"));
            banks.add(b);
            for (JsonObject a : each(o, "accounts")) {
                Account acc = new Account(); acc.id = str(a, "account_id"); acc.insId = b.insId; acc.name = str(a, "name");
                acc.mask = str(a, "mask"); acc.subtype = str(a, "subtype");
                for (JsonObject t : each(a, "transactions")) {
                    Txn x = new Txn(); x.id = str(t, "transaction_id"); x.name = str(t, "name"); x.amount = str(t, "amount");
                    x.date = LocalDate.now(ZoneOffset.UTC).minusDays(i(t, "days_ago")).toString();
                    acc.txns.add(x);
                }
                accounts.add(acc);
            }
        }
        for (JsonObject o : each(j, "users")) {
            User u = new User(); u.id = i(o, "id"); u.email = str(o, "email"); u.password = str(o, "password");
            u.first = str(o, "first_name"); u.last = str(o, "last_name"); u.profile = str(o, "profile");
            u.signupLevel = str(o, "signup_level"); u.anonymous = str(o, "anonymous"); u.orgId = str(o, "org_id");
            u.greek = u.orgId.isEmpty() ? "N" : "Y"; u.accountId = str(o, "account_id");
            u.verified = o.has("verified") && o.get("verified").getAsBoolean();
            u.code = token(8); u.linkToken = "link-" + token(16);
            users.add(u);
            for (JsonObject f : each(o, "favourites")) {
                Fav v = new Fav(); v.id = nextId(); v.userId = u.id; v.hbcuId = i(f, "hbcu"); v.percent = str(f, "percent"); favs.add(v);
            }
            for (JsonObject c : each(o, "cards")) {
                Card k = new Card(); k.id = nextId(); k.userId = u.id; String n = str(c, "number");
                k.last4 = n.substring(n.length() - 4); k.type = cardType(n); k.name = str(c, "name_on_card");
                k.expMonth = str(c, "exp_month"); k.expYear = str(c, "exp_year"); k.token = "tok_" + token(14); k.sourceId = "card_" + token(14);
                k.isDefault = cards(u).isEmpty();
                cards.add(k);
            }
        }
        for (JsonObject o : each(j, "challenges")) {
            Challenge c = new Challenge(); c.id = i(o, "id"); c.name = str(o, "name"); c.type = str(o, "type"); c.image = str(o, "image");
            c.about = str(o, "about"); c.description = str(o, "description"); c.terms = str(o, "terms_and_conditions");
            c.topBanner = str(o, "top_banner");
            c.start = now.plusDays(i(o, "start_in_days")).withHour(0).withMinute(0).withSecond(0);
            c.end = now.plusDays(i(o, "end_in_days")).withHour(23).withMinute(59).withSecond(59);
            challenges.add(c);
        }
        for (JsonObject o : each(j, "donations")) {
            Donation d = donate(userById(i(o, "user")), i(o, "hbcu"), Double.parseDouble(str(o, "amount")), str(o, "kind"), i(o, "challenge"), 0);
            d.at = now.minusDays(i(o, "days_ago"));
        }
        for (JsonObject o : each(j, "clubs")) {
            Club c = new Club(); c.id = i(o, "id"); c.hbcuId = i(o, "hbcu"); c.ownerId = i(o, "owner");
            c.approved = o.get("approved").getAsBoolean();
            o.getAsJsonArray("members").forEach(e -> c.members.add(e.getAsInt()));
            c.fields = o.getAsJsonObject("details");
            clubs.add(c);
        }
        for (JsonObject o : each(j, "polls")) {
            Poll p = new Poll(); p.id = i(o, "id"); p.userId = i(o, "user"); p.question = str(o, "question");
            p.expires = Api.TIME.format(now.plusDays(i(o, "expires_in_days")));
            for (int k = 0; k < 4; k++) p.options[k] = str(o, "option" + (k + 1));
            polls.add(p);
        }
        for (JsonObject o : each(j, "events")) {
            Event e = new Event(); e.id = i(o, "id"); e.userId = i(o, "user"); e.title = str(o, "title"); e.location = str(o, "location");
            e.description = str(o, "description"); e.fromTime = str(o, "from_time"); e.toTime = str(o, "to_time");
            e.fromDate = now.toLocalDate().plusDays(i(o, "in_days")).toString(); e.toDate = e.fromDate;
            events.add(e);
        }
        if (j.has("likes")) j.getAsJsonObject("likes").entrySet().forEach(en -> en.getValue().getAsJsonArray().forEach(e -> like(en.getKey(), e.getAsInt())));
    }

    static String cardType(String n) {
        if (n.startsWith("4")) return "Visa";
        if (n.startsWith("34") || n.startsWith("37")) return "American Express";
        if (n.startsWith("6011") || n.startsWith("65")) return "Discover";
        int p2 = Integer.parseInt(n.substring(0, 2)), p4 = Integer.parseInt(n.substring(0, 4));
        return (p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720) ? "MasterCard" : "Card";
    }
}
