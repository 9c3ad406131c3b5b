// Backend stand-in: the app's API methods, one case each, working on the Store.
package com.mimevo.server;

import com.mimevo.server.Store.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Answers one API call with the envelope {"error", "message", "result"} (plus settings/server where the app reads them). */
@SuppressWarnings("unchecked")
final class Api {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Set<String> CHALLENGE_CALLS = Set.of("getChallenges", "getBonusChallenges", "getCollegeChallenges", "challengeDetails");
    private static final String[] CARD_FIELDS = {"first_name", "last_name", "email", "alma_master1", "year_graduated1", "alma_master2",
            "year_graduated2", "alma_master3", "year_graduated3", "mailing_address", "city_state_zip", "phone_number"};

    record Upload(String filename, byte[] data) {}
    static final class Bad extends RuntimeException { Bad(String m) { super(m); } }

    private final Store s;
    private Map<String, String> p;
    private Map<String, Upload> f;
    private String msg;

    Api(Store store) { s = store; }

    Map<String, Object> handle(String method, Map<String, String> params, Map<String, Upload> files) {
        p = params; f = files; msg = "Success";
        Map<String, Object> env;
        try {
            s.chargeDue();
            Object result = call(method);
            env = m("error", false, "message", msg, "result", result);
        } catch (Bad e) {
            env = m("error", true, "message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = m("error", true, "message", "Server error: " + e);
        }
        if (CHALLENGE_CALLS.contains(method)) { env.put("settings", s.settings); env.put("server", TIME.format(Store.now())); }
        return env;
    }

    // ---- helpers
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    private String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    private String req(String k) { String v = p(k); if (v.isEmpty()) throw new Bad("Please provide " + k.replace('_', ' ') + "."); return v; }
    private User user(String k) { User u = s.user(req(k)); if (u == null) throw new Bad("User not found."); return u; }
    private Hbcu hbcu(String k) { Hbcu h = s.hbcu(req(k)); if (h == null) throw new Bad("HBCU not found."); return h; }
    private Challenge challenge() { Challenge c = s.challenge(req("challenge_id")); if (c == null) throw new Bad("Challenge not found."); return c; }
    static String money(double d) { return String.format(Locale.US, "%.2f", d); }
    private static String whole(double d) { return String.valueOf(Math.round(d)); }
    private double amount(String k) {
        try { double d = Double.parseDouble(req(k)); if (d > 0 && d < 1e9) return d; } catch (NumberFormatException ignored) { }
        throw new Bad("Please enter a valid amount.");
    }
    private String flag(String k) { String v = req(k); if (!v.equals("0") && !v.equals("1")) throw new Bad("Invalid " + k + "."); return v; }
    private int page(String k) { return Math.max(Store.num(p(k)), 1); }
    private static <T> List<T> slice(List<T> l, int page, int size) {
        int from = Math.min((page - 1) * size, l.size());
        return new ArrayList<>(l.subList(from, Math.min(from + size, l.size())));
    }
    private static <T> List<T> where(List<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }
    private static double sum(List<Donation> l) { return l.stream().mapToDouble(d -> d.amount).sum(); }
    /** An uploaded file's absolute URL (a stored path is relative to the server). */
    private String abs(String path) { return path.isEmpty() || path.startsWith("http") ? path : s.host + path; }
    private static String id(int n) { return String.valueOf(n); }
    private String save(String dir, Upload u) {
        String name = u.filename() == null ? "" : u.filename();
        String path = "uploads/" + dir + "/" + s.nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        s.files.put(path, u.data());
        return path;
    }
    private Card card(User u) {
        String cid = p("card_id");
        Card c = cid.isEmpty() ? s.defaultCard(u) : s.cards(u).stream().filter(k -> id(k.id).equals(cid)).findFirst().orElse(null);
        if (c == null) throw new Bad(cid.isEmpty() ? "Please add a card first." : "Card not found.");
        return c;
    }
    private void mail(String to, String subject, String link) {
        Mail x = new Mail(); x.to = to; x.subject = subject; x.link = link; x.at = Store.now(); s.mails.add(x);
    }

    // ---- JSON shapes
    private Map<String, Object> hbcuRow(Hbcu h) { return m("id", id(h.id), "title", h.title, "logo", h.logo); }
    private Map<String, Object> cardRow(Card c) {
        return m("id", id(c.id), "card_num", c.last4, "card_token", c.token, "card_type", c.type, "name_on_card", c.name,
                "is_default", c.isDefault ? "1" : "0", "card_id", c.sourceId, "exp_month", c.expMonth, "exp_year", c.expYear);
    }
    private List<Object> shownHbcus(User u) {
        return s.favs(u, true).stream().map(v -> s.hbcu(v.hbcuId)).filter(Objects::nonNull).map(this::hbcuRow).collect(Collectors.toList());
    }
    private Map<String, Object> userJson(User u) {
        return m("id", id(u.id), "email", u.email, "fb_id", u.fbId.isEmpty() ? "0" : u.fbId, "first_name", u.first, "last_name", u.last,
                "profile", abs(u.profile), "signup_level", u.signupLevel, "anonymous", u.anonymous, "greek_org", u.greek,
                "link_token", u.linkToken, "unique_url", s.host + "pages/refer.php?code=" + u.code,
                "link_cards", s.cards(u).stream().map(this::cardRow).collect(Collectors.toList()), "hbcu", shownHbcus(u));
    }
    private Map<String, Object> person(User u) { return m("user_id", id(u.id), "name", u.name(), "image", abs(u.profile), "email", u.email); }
    private Map<String, Object> names(User u) { return m("id", id(u.id), "first_name", u.first, "last_name", u.last, "profile", abs(u.profile)); }

    private List<Donation> since(LocalDateTime from) { return where(s.donations, d -> !d.at.isBefore(from)); }
    private LocalDateTime periodStart() {
        LocalDateTime day = Store.now().toLocalDate().atStartOfDay();
        switch (req("sort")) {
            case "month": return day.withDayOfMonth(1);
            case "year": return day.withDayOfYear(1);
            default: throw new Bad("Invalid sort.");
        }
    }

    /** The community of an id and the type ("HBCU" or "organisation"): {key, title, logo, members, donations, chat path}. */
    private Object[] community(String idKey) {
        String type = req("type").toLowerCase(Locale.ROOT);
        if (type.equals("hbcu")) {
            Hbcu h = hbcu(idKey);
            List<User> members = where(s.users, u -> s.favs(u, true).stream().anyMatch(v -> v.hbcuId == h.id));
            return new Object[]{"hbcu:" + h.id, h.title, h.logo, members, where(s.donations, d -> d.hbcuId == h.id), "GroupChats/" + h.id};
        }
        if (type.equals("organisation")) {
            Org o = s.org(req(idKey));
            if (o == null) throw new Bad("Organisation not found.");
            List<User> members = where(s.users, u -> u.orgId.equals(id(o.id)));
            Set<Integer> ids = members.stream().map(u -> u.id).collect(Collectors.toSet());
            return new Object[]{"organisation:" + o.id, o.title, o.logo, members, where(s.donations, d -> ids.contains(d.userId)), "OrganisationGroupChats/" + o.id};
        }
        throw new Bad("Invalid type.");
    }

    private Map<String, Object> challengeItem(Challenge c) {
        return m("id", id(c.id), "name", c.name, "type", c.type, "image", c.image, "about", c.about,
                "amount", whole(sum(where(s.donations, d -> d.challengeId == c.id))), "start_date", TIME.format(c.start),
                "end_date", TIME.format(c.end), "top_banner", c.topBanner, "description", c.description, "terms_and_conditions", c.terms);
    }
    /** Donations to a challenge per HBCU, largest first; level 1-3 for the first three. */
    private List<Map<String, Object>> board(Challenge c) {
        Map<Integer, Double> per = new HashMap<>();
        for (Donation d : s.donations) if (d.challengeId == c.id) per.merge(d.hbcuId, d.amount, Double::sum);
        List<Map.Entry<Integer, Double>> l = new ArrayList<>(per.entrySet());
        l.sort(Map.Entry.<Integer, Double>comparingByValue().reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : l) {
            Hbcu h = s.hbcu(e.getKey());
            rows.add(m("id", id(h.id), "amount", money(e.getValue()), "logo", h.logo, "title", h.title, "level", rows.size() < 3 ? rows.size() + 1 : 0));
        }
        return rows;
    }
    private List<Challenge> live(String type) {
        LocalDateTime now = Store.now();
        return s.challenges.stream().filter(c -> c.end.isAfter(now) && (type == null || c.type.equals(type)))
                .sorted(Comparator.comparing((Challenge c) -> c.start).thenComparingInt(c -> c.id)).collect(Collectors.toList());
    }
    private static Map<String, Object> proofRow(Proof x) {
        return m("id", id(x.id), "challenge_id", id(x.challengeId), "user_id", id(x.userId), "phone", x.phone, "photo", x.photo,
                "caption", x.caption, "description", x.description);
    }
    /** Medals and trophies for the user's HBCUs placed 1-3 in a challenge; a ribbon per action challenge proved. */
    private List<Object> awards(User u) {
        Set<Integer> mine = s.favs(u, true).stream().map(v -> v.hbcuId).collect(Collectors.toSet());
        String[] prize = {"gold", "silver", "bronze"};
        List<Object> l = new ArrayList<>();
        for (Challenge c : s.challenges) {
            List<Map<String, Object>> b = board(c);
            for (int i = 0; i < Math.min(3, b.size()); i++)
                if (mine.contains(Store.num((String) b.get(i).get("id"))))
                    l.add(m("id", c.id + "-" + b.get(i).get("id"), "logo", b.get(i).get("logo"), "title", b.get(i).get("title"),
                            "medal", prize[i], "type", c.topBanner.equals("1") ? "trophy" : "medal"));
            for (Proof x : s.proofs)
                if (x.challengeId == c.id && x.userId == u.id)
                    l.add(m("id", "p" + x.id, "logo", c.image, "title", c.name, "medal", c.end.isBefore(Store.now()) ? "ribbonyellow" : "ribbonblue", "type", "ribbon"));
        }
        return l;
    }
    private Map<String, Object> pollRow(Poll x) {
        User o = s.userById(x.userId);
        Map<String, Object> r = m("poll_id", id(x.id), "user_id", id(x.userId), "first_name", o == null ? "" : o.first.isEmpty() ? o.email : o.first,
                "question", x.question, "expiration_date", x.expires, "profile", o == null ? "" : o.profile);
        for (int i = 0; i < 4; i++) {
            final int slot = i;
            r.put("option" + (i + 1), x.options[i]);
            r.put("count" + (i + 1), id((int) x.votes.values().stream().filter(v -> v == slot).count()));
        }
        r.put("total_count", id(x.votes.size()));
        return r;
    }
    private Map<String, Object> eventRow(Event e, User viewer) {
        User o = s.userById(e.userId);
        return m("event_id", id(e.id), "user_id", id(e.userId), "title", e.title, "first_name", o == null ? "" : o.first,
                "email", o == null ? "" : o.email, "going_status", e.rsvp.getOrDefault(viewer.id, "2"), "location", e.location,
                "from_date", e.fromDate, "from_time", e.fromTime, "to_date", e.toDate, "to_time", e.toTime,
                "description", e.description, "profile", o == null ? "" : o.profile);
    }
    private Map<String, Object> clubRow(Club c) {
        Map<String, Object> r = new LinkedHashMap<>();
        c.fields.entrySet().forEach(e -> r.put(e.getKey(), e.getValue().getAsString()));
        Hbcu h = s.hbcu(c.hbcuId);
        r.put("id", id(c.id));
        r.put("title", c.fields.has("business_name") ? c.fields.get("business_name").getAsString() : "");
        r.put("organid", id(c.hbcuId));
        r.put("hbcu_title", h == null ? "" : h.title);
        r.put("donation_amount", money(sum(where(s.donations, d -> d.hbcuId == c.hbcuId && c.members.contains(d.userId)))));
        return r;
    }
    private List<Map<String, Object>> spareTxns(User u, Account a, Predicate<String> status) {
        List<Map<String, Object>> l = new ArrayList<>();
        a.txns.stream().sorted(Comparator.comparing((Txn t) -> t.date).reversed()).forEach(t -> {
            Spare sp = s.spare(u.id, t.id);
            String st = sp == null ? "2" : sp.status;
            if (status.test(st)) l.add(m("id", sp == null ? "" : id(sp.id), "amount", t.amount, "name", t.name,
                    "transaction_id", t.id, "status", st, "date", t.date, "account_id", a.id));
        });
        return l;
    }
    /** Splits an amount over the user's shown favourites by their percentages, to the cent. */
    private void split(User u, double amount, String kind, int cardId) {
        List<Fav> l = where(s.favs(u, true), v -> Double.parseDouble(v.percent) > 0);
        if (l.isEmpty()) throw new Bad("Please choose your favourite HBCUs first.");
        double total = l.stream().mapToDouble(v -> Double.parseDouble(v.percent)).sum();
        long cents = Math.round(amount * 100), left = cents;
        for (int i = 0; i < l.size(); i++) {
            long part = i == l.size() - 1 ? left : Math.round(cents * Double.parseDouble(l.get(i).percent) / total);
            left -= part;
            if (part > 0) s.donate(u, l.get(i).hbcuId, part / 100.0, kind, 0, cardId);
        }
    }
    /** Replaces the user's shown favourites with the CSV lists hbcu_ids/percent. */
    private void setFavourites(User u) {
        String[] ids = req("hbcu_ids").split(","), pcts = p("percent").split(",");
        if (pcts.length != ids.length) throw new Bad("Please give one percentage per HBCU.");
        List<Fav> fresh = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Hbcu h = s.hbcu(ids[i]);
            if (h == null) throw new Bad("HBCU not found.");
            try { Double.parseDouble(pcts[i].trim()); } catch (NumberFormatException e) { throw new Bad("Invalid percentage."); }
            Fav v = new Fav(); v.id = s.nextId(); v.userId = u.id; v.hbcuId = h.id; v.percent = pcts[i].trim();
            fresh.add(v);
        }
        s.favs.removeIf(v -> v.userId == u.id && v.type.equals("0"));
        s.favs.addAll(fresh);
    }
    /** signUp2 and updateProfile. */
    private Object profile(boolean signup) {
        User u = user("user_id");
        String first = req("first_name"), last = p("last_name"), greek = p("greek_org").isEmpty() ? "N" : p("greek_org");
        String orgId = "";
        if (greek.equalsIgnoreCase("Y")) {
            Org o = s.org(req("org_id"));
            if (o == null) throw new Bad("Organisation not found.");
            orgId = id(o.id);
        }
        if (signup || !p("hbcu_ids").isEmpty()) setFavourites(u);
        u.first = first; u.last = last; u.greek = greek.toUpperCase(Locale.ROOT); u.orgId = orgId;
        if (signup) {
            if (!p("anonymous").isEmpty()) u.anonymous = flag("anonymous");
            u.referral = p("referral_code");
            u.signupLevel = p("signup_step").isEmpty() ? "2" : p("signup_step");
        }
        Upload pic = f.get("profile");
        if (pic != null) u.profile = save("profile", pic);
        else if (signup && !p("profile_url").isEmpty()) u.profile = p("profile_url").startsWith(s.host) ? p("profile_url").substring(s.host.length()) : p("profile_url");
        msg = signup ? "Your profile has been saved." : "Your profile has been updated.";
        ChatNodes.write(s, u);
        return userJson(u);
    }
    private Proof saveProof(Proof x) {
        x.phone = req("phone"); x.caption = p("caption"); x.description = p("description");
        Upload photo = f.get("photo");
        if (photo != null) x.photo = save("proof", photo);
        if (x.photo == null) throw new Bad("Please add a photo.");
        return x;
    }
    private String statementLink(User u, LocalDate from, LocalDate to) {
        String token = s.token(20);
        s.statements.put(token, new String[]{id(u.id), from.toString(), to.toString()});
        return "statement/" + token + ".pdf";
    }
    /** The user's donations from `from` up to, not including, `to`, oldest first. */
    List<Donation> statement(User u, LocalDate from, LocalDate to) {
        return s.donations.stream().filter(d -> d.userId == u.id && !d.at.toLocalDate().isBefore(from) && d.at.toLocalDate().isBefore(to))
                .sorted(Comparator.comparing((Donation d) -> d.at)).collect(Collectors.toList());
    }

    // ---- the methods
    private Object call(String method) {
        switch (method) {
            // auth & profile
            case "login": {
                User u;
                if (p("login_type").equals("facebook")) {
                    String fb = req("fb_id");
                    u = s.users.stream().filter(x -> x.fbId.equals(fb)).findFirst().orElse(s.userByEmail(p("email")));
                    if (u == null) throw new Bad("No account is linked to this Facebook login. Please sign up first.");
                    if (u.fbId.isEmpty()) u.fbId = fb;
                } else if (p("login_type").equals("email")) {
                    u = s.userByEmail(req("email"));
                    if (u == null || u.password.isEmpty() || !u.password.equals(req("password"))) throw new Bad("Invalid email or password.");
                } else throw new Bad("Invalid login type.");
                if (!p("device_id").isEmpty()) u.devices.put(p("device_id"), p("device_token"));
                msg = "Login successful.";
                ChatNodes.write(s, u);
                return userJson(u);
            }
            case "signUp1": {
                String email = p("email"), fb = p("fb_id");
                boolean facebook = p("social_type").equals("facebook");
                if (facebook) {
                    req("fb_id");
                    if (s.users.stream().anyMatch(x -> x.fbId.equals(fb))) throw new Bad("This Facebook account is already registered. Please log in.");
                } else {
                    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Bad("Please enter a valid email address.");
                    if (req("password").length() < 6) throw new Bad("The password must be at least 6 characters.");
                }
                if (s.userByEmail(email) != null) throw new Bad("This email is already registered.");
                User u = new User();
                u.id = s.nextId(); u.email = email; u.password = facebook ? "" : p("password"); u.fbId = facebook ? fb : "";
                u.signupLevel = p("signup_step").isEmpty() ? "1" : p("signup_step"); u.code = s.token(8); u.linkToken = "link-" + s.token(16);
                s.users.add(u);
                msg = "Your account has been created.";
                return userJson(u);
            }
            case "signUp2": return profile(true);
            case "updateProfile": return profile(false);
            case "verification": {
                User u = s.userByEmail(req("email"));
                if (u == null) throw new Bad("No account found with this email.");
                if (u.verified) { msg = "Your email is already verified."; return m(); }
                u.verifyToken = s.token(24);
                mail(u.email, "Verify your email", s.host + "api/verifyEmail?token=" + u.verifyToken);
                msg = "A verification link has been sent to " + u.email + ".";
                return m();
            }
            case "verifyEmail": {   // the link in the verification mail
                User u = s.users.stream().filter(x -> !x.verifyToken.isEmpty() && x.verifyToken.equals(req("token"))).findFirst().orElse(null);
                if (u == null) throw new Bad("This link is invalid or has expired.");
                u.verified = true; u.verifyToken = "";
                msg = "Your email has been verified.";
                return m();
            }
            case "forgotPassword": {
                User u = s.userByEmail(req("email"));
                if (u == null) throw new Bad("No account found with this email.");
                String token = s.token(24);
                s.resets.add(new String[]{u.email, token, TIME.format(Store.now())});
                mail(u.email, "Reset your password", token);
                msg = "A password reset link has been sent to " + u.email + ".";
                return m();
            }
            case "logout": {
                User u = user("user_id");
                u.devices.remove(p("device_id"));
                msg = "You have been logged out.";
                return m();
            }
            case "changePassword": {
                User u = user("user_id");
                if (u.password.isEmpty()) throw new Bad("This account signs in with Facebook and has no password.");
                if (!u.password.equals(p("current_password"))) throw new Bad("Your current password is incorrect.");
                if (req("new_password").length() < 6) throw new Bad("The new password must be at least 6 characters.");
                u.password = p("new_password");
                msg = "Your password has been changed.";
                return m();
            }
            case "getUserDetail": {
                User u = user("user_id");
                Org o = s.org(u.orgId);
                Map<String, Object> r = userJson(u);
                r.put("organization", o == null ? m() : m("id", id(o.id), "title", o.title, "logo", o.logo));
                r.put("reoccurringisActive", u.reoccurActive);
                r.put("spareChangeisActive", u.spareActive);
                return r;
            }
            case "getOrg": {
                user("user_id");
                return s.orgs.stream().map(o -> m("id", id(o.id), "title", o.title, "logo", o.logo)).collect(Collectors.toList());
            }
            case "otherUserProfile": {
                User me = user("my_user_id"), u = user("user_id");
                return m("id", id(u.id), "blocked_status", me.blocked.contains(u.id) ? "1" : "0", "first_name", u.first, "last_name", u.last,
                        "email", u.email, "profile", abs(u.profile), "hbcu", shownHbcus(u), "medal", awards(u));
            }
            case "awardedhbcu": {
                List<Object> l = awards(user("user_id"));
                if (l.isEmpty()) throw new Bad("No awards yet.");
                return slice(l, page("page"), 20);
            }
            case "getDonorCard": {
                User u = user("user_id");
                if (u.donorCard == null) throw new Bad("No donor card yet.");
                return u.donorCard;
            }
            case "donorCardUpdate": {
                User u = user("user_id");
                req("first_name"); req("email");
                Map<String, String> card = new LinkedHashMap<>();
                for (String k : CARD_FIELDS) card.put(k, p(k));
                u.donorCard = card;
                msg = "Your donor card has been saved.";
                return card;
            }
            case "pushNotifications": {
                User u = user("user_id");
                u.push = flag("push");
                msg = u.push.equals("1") ? "Push notifications are on." : "Push notifications are off.";
                return m("push", u.push);
            }
            case "pauseDonations": {
                User u = user("user_id");
                String spare = flag("spare"), reoccur = flag("reoccur");
                u.spareActive = spare; u.reoccurActive = reoccur;
                msg = "Your donation settings have been updated.";
                return m("spareChangeisActive", u.spareActive, "reoccurringisActive", u.reoccurActive);
            }
            case "feedback": {
                User u = user("user_id");
                s.feedback.add(new String[]{id(u.id), req("message"), TIME.format(Store.now())});
                msg = "Thank you for your feedback.";
                return m();
            }

            // HBCUs, favourites, rankings
            case "getHbcu": {
                user("user_id");
                return s.hbcus.stream().map(this::hbcuRow).collect(Collectors.toList());
            }
            case "getFavHBCU": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Fav v : s.favs(user("user_id"), false)) {
                    Hbcu h = s.hbcu(v.hbcuId);
                    l.add(m("id", id(v.id), "hbcu", id(h.id), "title", h.title, "logo", h.logo, "donation_percent", v.percent, "hbcuType", v.type));
                }
                if (l.isEmpty()) throw new Bad("No hbcu found");
                return l;
            }
            case "adduserhbcu": {
                User u = user("user_id");
                Hbcu h = hbcu("hbcu_id");
                String type = p("hbcu_type").isEmpty() ? "0" : flag("hbcu_type");
                if (s.favs(u, false).stream().anyMatch(v -> v.hbcuId == h.id)) throw new Bad("This HBCU is already in your list.");
                Fav v = new Fav(); v.id = s.nextId(); v.userId = u.id; v.hbcuId = h.id; v.type = type;
                s.favs.add(v);
                msg = "HBCU added. Please update your percentages.";
                return m("id", id(v.id));
            }
            case "editHbcu": {
                User u = user("user_id");
                Fav v = s.favs(u, false).stream().filter(x -> id(x.id).equals(p("id"))).findFirst().orElseThrow(() -> new Bad("Favourite HBCU not found."));
                Hbcu h = hbcu("hbcu_id");
                if (s.favs(u, false).stream().anyMatch(x -> x != v && x.hbcuId == h.id)) throw new Bad("This HBCU is already in your list.");
                v.hbcuId = h.id;
                msg = "HBCU updated.";
                return m("id", id(v.id));
            }
            case "updatePercent": {
                User u = user("user_id");
                String[] ids = req("ids").split(","), pcts = req("percents").split(","), types = p("types").split(",");
                if (pcts.length != ids.length) throw new Bad("Please give one percentage per HBCU.");
                Map<Fav, String[]> set = new LinkedHashMap<>();
                double total = 0;
                for (int i = 0; i < ids.length; i++) {
                    String fid = ids[i].trim();
                    Fav v = s.favs(u, false).stream().filter(x -> id(x.id).equals(fid)).findFirst().orElseThrow(() -> new Bad("Favourite HBCU not found."));
                    double d;
                    try { d = Double.parseDouble(pcts[i].trim()); } catch (NumberFormatException e) { throw new Bad("Invalid percentage."); }
                    String type = i < types.length && !types[i].isBlank() ? types[i].trim() : v.type;
                    if (d < 0 || !type.matches("[01]")) throw new Bad("Invalid percentage.");
                    if (type.equals("0")) total += d;
                    set.put(v, new String[]{pcts[i].trim(), type});
                }
                if (Math.abs(total - 100) > 0.011) throw new Bad("The percentages must add up to 100.");
                set.forEach((v, x) -> { v.percent = x[0]; v.type = x[1]; });
                msg = "Your percentages have been updated.";
                return m();
            }
            case "getHBCUDetail": {
                Hbcu h = hbcu("hbcu_id");
                List<Donation> l = where(s.donations, d -> d.hbcuId == h.id);
                return m("id", id(h.id), "title", h.title, "image", h.logo, "logo", h.logo, "multiple_image", h.images,
                        "total_donation", money(sum(l)), "total_comment", id(ChatNodes.count("GroupChats/" + h.id)),
                        "total_favourite", id((int) s.users.stream().filter(u -> s.favs(u, true).stream().anyMatch(v -> v.hbcuId == h.id)).count()),
                        "total_donatedby", id((int) l.stream().map(d -> d.userId).distinct().count()));
            }
            case "addHBCUComment": {
                User u = user("user_id");
                Hbcu h = hbcu("hbcu_id");
                Comment c = new Comment(); c.id = s.nextId(); c.userId = u.id; c.community = "hbcu:" + h.id; c.text = req("comment"); c.at = Store.now();
                s.comments.add(c);
                ChatNodes.post("GroupChats/" + h.id, u, "HBCU", c);
                msg = "Your comment has been posted.";
                return m("id", id(c.id));
            }
            case "getHbcuDonatedBy": {
                Hbcu h = hbcu("hbcu_id");
                Map<Integer, Double> per = new LinkedHashMap<>();
                for (Donation d : s.donations) if (d.hbcuId == h.id) per.merge(d.userId, d.amount, Double::sum);
                if (per.isEmpty()) throw new Bad("No donations yet.");
                return per.entrySet().stream().sorted(Map.Entry.<Integer, Double>comparingByValue().reversed()).map(e -> {
                    User u = s.userById(e.getKey());
                    Map<String, Object> r = names(u);
                    r.put("anonymous", u.anonymous);
                    r.put("total_amount", money(e.getValue()));
                    return r;
                }).collect(Collectors.toList());
            }
            case "getHbcuFavouriteBy": {
                Hbcu h = hbcu("hbcu_id");
                List<Object> l = s.users.stream().filter(u -> s.favs(u, true).stream().anyMatch(v -> v.hbcuId == h.id)).map(this::names).collect(Collectors.toList());
                if (l.isEmpty()) throw new Bad("No favourites yet.");
                return l;
            }
            case "getMostLovedHBCU": {
                user("user_id");
                List<Donation> l = since(periodStart());
                Map<Integer, Double> per = new HashMap<>();
                for (Donation d : l) per.merge(d.hbcuId, d.amount, Double::sum);
                List<Object> rows = per.entrySet().stream().sorted(Map.Entry.<Integer, Double>comparingByValue().reversed()).map(e -> {
                    Hbcu h = s.hbcu(e.getKey());
                    return m("id", id(h.id), "hbcuId", id(h.id), "title", h.title, "logo", h.logo, "donation_amount", money(e.getValue()));
                }).collect(Collectors.toList());
                return m("total", l.isEmpty() ? "null" : money(sum(l)), "utc_time", TIME.format(Store.now()), "donations", rows);
            }
            case "getTopDonors": {
                user("user_id");
                List<Donation> l = since(periodStart());
                Map<String, Double> per = new HashMap<>();
                double total = 0;
                for (Donation d : l) {
                    User u = s.userById(d.userId);
                    if (u != null && !u.orgId.isEmpty()) { per.merge(u.orgId, d.amount, Double::sum); total += d.amount; }
                }
                List<Object> rows = s.orgs.stream().sorted(Comparator.comparing((Org o) -> -per.getOrDefault(id(o.id), 0.0)))
                        .map(o -> m("id", per.containsKey(id(o.id)) ? id(o.id) : "null", "organid", id(o.id), "title", o.title, "logo", o.logo,
                                "donation_amount", money(per.getOrDefault(id(o.id), 0.0)))).collect(Collectors.toList());
                return m("total", per.isEmpty() ? "null" : money(total), "utc_time", TIME.format(Store.now()), "donations", rows);
            }

            // communities & clubs
            case "getPostHbcuDetails": {
                User u = user("user_id");
                Object[] c = community("hbcu_id");
                String key = (String) c[0];
                return m("title", c[1], "image", c[2], "logo", c[2], "notification_status", u.muted.contains(key) ? "1" : "0",
                        "total_donation", money(sum((List<Donation>) c[4])), "total_post_count", id(ChatNodes.count((String) c[5])),
                        "total_favourite", id(((List<?>) c[3]).size()));
            }
            case "mutenotification": {
                User u = user("user_id");
                String key = (String) community("hbcu_id")[0];
                boolean muted = u.muted.remove(key) ? false : u.muted.add(key);
                msg = muted ? "Notifications are muted." : "Notifications are on.";
                return m("notification_status", muted ? "1" : "0");
            }
            case "allMembers": {
                List<User> members = (List<User>) community("hbcu_id")[3];
                return slice(members, page("page"), 20).stream().map(this::person).collect(Collectors.toList());
            }
            case "getMyAlumniClubs": {
                User u = user("user_id");
                return s.clubs.stream().filter(c -> c.ownerId == u.id || c.members.contains(u.id)).map(this::clubRow).collect(Collectors.toList());
            }
            case "getAprovedAlumniList":
                return s.clubs.stream().filter(c -> c.approved).map(this::clubRow).collect(Collectors.toList());

            // donations, cards, bank
            case "oneTimeDonation": {
                User u = user("user_id");
                Card c = card(u);
                Hbcu h = hbcu("hbcu_id");
                Donation d = s.donate(u, h.id, amount("amount"), "one_time", 0, c.id);
                msg = "Thank you for your donation!";
                return m("id", id(d.id), "amount", money(d.amount));
            }
            case "challengeDonation": {
                User u = user("user_id");
                Card card = card(u);
                Hbcu h = hbcu("hbcu_id");
                Challenge c = challenge();
                if (Store.now().isBefore(c.start)) throw new Bad("This challenge has not started yet.");
                if (Store.now().isAfter(c.end)) throw new Bad("This challenge has ended.");
                Donation d = s.donate(u, h.id, amount("amount"), "challenge", c.id, card.id);
                msg = "Thank you for your donation!";
                return m("id", id(d.id), "total", m("amount", challengeItem(c).get("amount")));
            }
            case "getReoccurringDonation": {
                User u = user("user_id");
                Recurring r = s.recurring.stream().filter(x -> x.userId == u.id).findFirst().orElse(null);
                if (r == null) return m("reoccuringid", "", "cycle", "", "amount", "0", "title", "", "hbcu_id", "");
                return m("reoccuringid", id(r.id), "cycle", r.cycle, "amount", id(r.amount), "title", s.hbcu(r.hbcuId).title,
                        "hbcu_id", id(r.hbcuId));
            }
            case "addReoccurringDonation": {
                User u = user("user_id");
                double a = amount("amount");
                if (a != Math.rint(a)) throw new Bad("The recurring amount must be in whole dollars.");
                String cycle = flag("cycle");
                Hbcu h = hbcu("hbcu_id");
                Card c = card(u);
                Recurring r = s.recurring.stream().filter(x -> x.userId == u.id).findFirst().orElse(null);
                if (!p("reoccur_id").isEmpty() && (r == null || !id(r.id).equals(p("reoccur_id")))) throw new Bad("Recurring donation not found.");
                boolean fresh = r == null;
                if (fresh) { r = new Recurring(); r.id = s.nextId(); r.userId = u.id; r.next = Store.now(); s.recurring.add(r); }
                r.amount = (int) a; r.cycle = cycle; r.hbcuId = h.id; r.cardId = c.id;
                if (fresh) s.chargeDue();
                msg = "Your recurring donation has been saved.";
                return m("reoccuringid", id(r.id));
            }
            case "getLinkedCard":
                return s.cards(user("user_id")).stream().map(this::cardRow).collect(Collectors.toList());
            case "addCard": {
                User u = user("user_id");
                String n = req("card_num").replaceAll("[\\s-]", "");
                int sumL = 0;
                for (int i = 0; i < n.length() && n.matches("\\d{12,19}"); i++) {
                    int dg = n.charAt(n.length() - 1 - i) - '0';
                    sumL += i % 2 == 1 ? (dg * 2 > 9 ? dg * 2 - 9 : dg * 2) : dg;
                }
                if (!n.matches("\\d{12,19}") || sumL % 10 != 0) throw new Bad("Please enter a valid card number.");
                int mo = Store.num(req("exp_month")), yr = Store.num(req("exp_year"));
                if (yr >= 0 && yr < 100) yr += 2000;
                if (mo < 1 || mo > 12 || yr < 2000) throw new Bad("Please enter a valid expiry date.");
                if (YearMonth.of(yr, mo).isBefore(YearMonth.now())) throw new Bad("This card has expired.");
                if (!req("cvc").matches("\\d{3,4}")) throw new Bad("Please enter a valid CVC.");
                Card c = new Card();
                c.id = s.nextId(); c.userId = u.id; c.last4 = n.substring(n.length() - 4); c.type = Store.cardType(n); c.name = req("name_on_card");
                c.expMonth = String.format("%02d", mo); c.expYear = id(yr); c.token = "tok_" + s.token(14); c.sourceId = "card_" + s.token(14);
                c.isDefault = s.cards(u).isEmpty();
                s.cards.add(c);
                msg = "Your card has been added.";
                return cardRow(c);
            }
            case "removeOrDefault": {
                User u = user("user_id");
                Card c = s.cards(u).stream().filter(k -> k.sourceId.equals(p("card_id")) && (p("card_token").isEmpty() || k.token.equals(p("card_token"))))
                        .findFirst().orElseThrow(() -> new Bad("Card not found."));
                if (p("remove").equals("1")) {
                    s.cards.remove(c);
                    if (c.isDefault && !s.cards(u).isEmpty()) s.cards(u).get(0).isDefault = true;
                    msg = "Your card has been removed.";
                } else if (p("make_default").equals("1")) {
                    s.cards(u).forEach(k -> k.isDefault = k == c);
                    msg = "Your default card has been updated.";
                } else throw new Bad("Please choose remove or make default.");
                return m();
            }
            case "getDonationDetails": {
                User u = user("user_id");
                Account a = s.account(u.accountId);
                LocalDateTime from = Store.now().minusDays(30);
                return m("ins_id", a == null ? "" : a.insId, "recent_donations", money(sum(where(s.donations, d -> d.userId == u.id && !d.at.isBefore(from)))));
            }
            case "getcheckEmailBank": {
                User u = user("user_id");
                boolean bank = s.account(u.accountId) != null;
                return m("data", u.verified ? (bank ? "3" : "2") : (bank ? "1" : "0"));
            }
            case "getcheckPlaidBankUpdated": {
                User u = user("user_id");
                if (!u.accountId.isEmpty() && s.account(u.accountId) == null) throw new Bad("Please re-login to your bank to keep donating your spare change.");
                msg = "Your bank link is up to date.";
                return m();
            }
            case "getDonationstatusDetail": {
                User u = user("user_id");
                Account a = s.account(u.accountId);
                if (a == null) throw new Bad("Please link your bank account to donate your spare change.");
                Bank b = s.bank(a.insId);
                return m("bankdetail", m("account_id", a.id, "name", a.name, "mask", a.mask, "subtype", a.subtype,
                        "institution", m("ins_id", b.insId, "name", b.name, "logo", b.logo)), "activestatus", u.spareActive);
            }
            case "getBankAccounts": {
                user("user_id");
                return s.accounts.stream().map(a -> {
                    Bank b = s.bank(a.insId);
                    return m("account_id", a.id, "name", a.name, "mask", a.mask, "subtype", a.subtype, "ins_id", b.insId,
                            "institution", m("ins_id", b.insId, "name", b.name, "logo", b.logo));
                }).collect(Collectors.toList());
            }
            case "linkBank": {
                User u = user("user_id");
                Account a = s.account(req("account_id"));
                if (a == null) throw new Bad("Bank account not found.");
                u.accountId = a.id;
                msg = "Your bank account has been linked.";
                return m("account_id", a.id, "ins_id", a.insId, "institution", m("name", s.bank(a.insId).name));
            }

            // spare change & statements
            case "getTransactions": {
                User u = user("user_id");
                Account a = s.account(u.accountId);
                if (a == null) throw new Bad("Please add your bank details!");
                String type = req("type");
                if (!type.matches("[123]")) throw new Bad("Invalid type.");
                int page = Math.max(Store.num(p("page")), 0);
                List<Map<String, Object>> all = spareTxns(u, a, st -> true), un = spareTxns(u, a, "0"::equals), ap = spareTxns(u, a, "1"::equals);
                List<Object> till = new ArrayList<>();
                for (Spare sp : s.spares) if (sp.userId == u.id && sp.status.equals("1") && !sp.donated)
                    till.add(m("id", id(sp.id), "todonateamount", money(sp.amount)));
                double given = s.spares.stream().filter(x -> x.userId == u.id && x.donated).mapToDouble(x -> x.amount).sum();
                return m("no_of_transaction", id((type.equals("1") ? all : type.equals("2") ? un : ap).size()), "totaldonated", money(given),
                        "tilldonate", till, "all", slice(all, page + 1, 10), "unapproved", slice(un, page + 1, 10), "approved", slice(ap, page + 1, 10));
            }
            case "approveSpare": {
                User u = user("user_id");
                Account a = s.account(p("account_id").isEmpty() ? u.accountId : p("account_id"));
                Txn t = a == null ? null : a.txns.stream().filter(x -> x.id.equals(p("transaction_id"))).findFirst().orElse(null);
                if (t == null) throw new Bad("Transaction not found.");
                String type = req("type");
                if (!type.equals("1") && !type.equals("2")) throw new Bad("Invalid type.");
                Spare sp = s.spare(u.id, t.id);
                if (sp != null && sp.donated) throw new Bad("This spare change has already been donated.");
                double amt;
                try { amt = Double.parseDouble(req("spare_amount")); } catch (NumberFormatException e) { throw new Bad("Invalid spare amount."); }
                if (type.equals("2") && amt <= 0) throw new Bad("This transaction has no spare change.");
                if (sp == null) { sp = new Store.Spare(); sp.id = s.nextId(); sp.userId = u.id; sp.txnId = t.id; s.spares.add(sp); }
                sp.accountId = a.id; sp.place = p("place_name").isEmpty() ? t.name : p("place_name"); sp.amount = amt;
                sp.status = type.equals("2") ? "1" : "0";
                msg = type.equals("2") ? "Spare change approved." : "Spare change unapproved.";
                return m("id", id(sp.id), "status", sp.status);
            }
            case "spareChangeDonation": {
                User u = user("user_id");
                if (u.spareActive.equals("0")) throw new Bad("Your spare change donations are paused.");
                Card c = card(u);
                List<Spare> pending = new ArrayList<>();
                for (String x : req("ids").split(","))
                    s.spares.stream().filter(sp -> sp.userId == u.id && id(sp.id).equals(x.trim()) && sp.status.equals("1") && !sp.donated).findFirst().ifPresent(pending::add);
                if (!pending.isEmpty()) {
                    split(u, pending.stream().mapToDouble(sp -> sp.amount).sum(), "spare", c.id);
                    pending.forEach(sp -> sp.donated = true);
                } else {
                    Hbcu h = s.hbcu(p("ids"));
                    if (h == null) throw new Bad("There is no spare change to donate.");
                    s.donate(u, h.id, amount("amount"), "spare", 0, c.id);
                }
                msg = "Thank you for donating your spare change!";
                return m();
            }
            case "getDonationStatement": {
                User u = user("user_id");
                LocalDate from, to;
                try { from = LocalDate.parse(req("from_date")); to = LocalDate.parse(req("to_date")); } catch (java.time.format.DateTimeParseException e) { throw new Bad("Please choose valid dates."); }
                if (to.isBefore(from)) throw new Bad("Please choose valid dates.");
                List<Donation> l = statement(u, from, to);
                List<Object> rows = l.stream().map(d -> m("id", id(d.id), "user_id", id(d.userId), "amount", money(d.amount),
                        "paymentdate", d.at.toLocalDate().toString(), "dateTime", TIME.format(d.at), "hbcutitle", s.hbcu(d.hbcuId).title))
                        .collect(Collectors.toList());
                return m("pdflink", statementLink(u, from, to), "statement", m("total_donations", money(sum(l)), "donations", rows));
            }

            // challenges
            case "getChallenges": {
                List<Challenge> banner = where(live(null), c -> c.topBanner.equals("1")), bonus = live("bonus"), college = live("college");
                return m("count", m("bonus", bonus.size(), "college", college.size()),
                        "top_banner", banner.isEmpty() ? m() : challengeItem(banner.get(0)),
                        "bonus", slice(bonus, 1, 5).stream().map(this::challengeItem).collect(Collectors.toList()),
                        "college", slice(college, 1, 5).stream().map(this::challengeItem).collect(Collectors.toList()));
            }
            case "getBonusChallenges":
            case "getCollegeChallenges":
                return slice(live(method.equals("getBonusChallenges") ? "bonus" : "college"), page("page"), 20).stream().map(this::challengeItem).collect(Collectors.toList());
            case "challengeDetails": {
                Challenge c = challenge();
                User u = user("user_id");
                Map<String, Object> r = challengeItem(c);
                r.put("hbcu", slice(board(c), 1, 5));
                r.put("proof", s.proofs.stream().filter(x -> x.challengeId == c.id && x.userId == u.id).map(Api::proofRow).collect(Collectors.toList()));
                return r;
            }
            case "allchallengeDetails":
                return slice(board(challenge()), page("page"), 20);
            case "challengesProof": {
                Challenge c = challenge();
                User u = user("user_id");
                if (!c.type.equals("college")) throw new Bad("This challenge takes no proof.");
                if (s.proofs.stream().anyMatch(x -> x.challengeId == c.id && x.userId == u.id)) throw new Bad("You have already sent proof for this challenge.");
                Proof x = new Proof(); x.challengeId = c.id; x.userId = u.id;
                saveProof(x).id = s.nextId();
                s.proofs.add(x);
                msg = "Your proof has been submitted.";
                return proofRow(x);
            }
            case "updateChallengesProof": {
                Proof x = s.proofs.stream().filter(k -> id(k.id).equals(p("proof_id"))).findFirst().orElseThrow(() -> new Bad("Proof not found."));
                saveProof(x);
                msg = "Your proof has been updated.";
                return proofRow(x);
            }

            // polls & events
            case "getPolls":
                return s.polls.stream().sorted(Comparator.comparingInt((Poll x) -> x.id).reversed()).map(this::pollRow).collect(Collectors.toList());
            case "getPollDetail": {
                user("user_id");
                Poll x = s.polls.stream().filter(k -> id(k.id).equals(p("poll_id"))).findFirst().orElseThrow(() -> new Bad("Poll not found."));
                return List.of(pollRow(x));
            }
            case "vote": {
                User u = user("user_id");
                Poll x = s.polls.stream().filter(k -> id(k.id).equals(p("poll_id"))).findFirst().orElseThrow(() -> new Bad("Poll not found."));
                if (LocalDateTime.parse(x.expires, TIME).isBefore(Store.now())) throw new Bad("This poll has closed.");
                if (x.votes.containsKey(u.id)) throw new Bad("You have already voted on this poll.");
                int slot = -1;
                for (int i = 0; i < 4; i++) if (!p("count" + (i + 1)).isEmpty()) { slot = i; break; }
                if (slot < 0 || x.options[slot].isEmpty()) throw new Bad("Please choose an option.");
                x.votes.put(u.id, slot);
                msg = "Your vote has been counted.";
                return m();
            }
            case "create_poll": {
                User u = user("user_id");
                Poll x = new Poll();
                x.question = req("question");
                try { x.expires = TIME.format(LocalDateTime.parse(req("expiration_date"), TIME)); } catch (java.time.format.DateTimeParseException e) { throw new Bad("Please choose a valid closing date."); }
                int n = 0;
                for (int i = 0; i < 4; i++) if (!(x.options[i] = p("option" + (i + 1))).isEmpty()) n++;
                if (n < 2) throw new Bad("Please add at least two options.");
                x.id = s.nextId(); x.userId = u.id;
                s.polls.add(x);
                msg = "Your poll has been created.";
                return List.of(m("id", id(x.id)));
            }
            case "getEvents": {
                User u = user("user_id");
                return m("event_list", s.events.stream().sorted(Comparator.comparing((Event e) -> e.fromDate + e.fromTime))
                        .map(e -> eventRow(e, u)).collect(Collectors.toList()));
            }
            case "getEventDetail": {
                User u = user("user_id");
                Event e = s.events.stream().filter(k -> id(k.id).equals(p("event_id"))).findFirst().orElseThrow(() -> new Bad("Event not found."));
                List<Object> going = new ArrayList<>(), not = new ArrayList<>();
                e.rsvp.forEach((uid, st) -> {
                    User x = s.userById(uid);
                    Map<String, Object> r = names(x);
                    r.put("user_id", id(uid));
                    r.put("email", x.email);
                    (st.equals("1") ? going : not).add(r);
                });
                return m("event_detail", eventRow(e, u), "going_users", going, "not_going_users", not);
            }
            case "going_notgoing": {
                User u = user("user_id");
                Event e = s.events.stream().filter(k -> id(k.id).equals(p("event_id"))).findFirst().orElseThrow(() -> new Bad("Event not found."));
                e.rsvp.put(u.id, flag("status"));
                msg = e.rsvp.get(u.id).equals("1") ? "You are going to this event." : "You are not going to this event.";
                return m();
            }
            case "create_event": {
                User u = user("user_id");
                Event e = new Event();
                e.title = req("title");
                try {
                    LocalDateTime from = LocalDate.parse(req("from_date")).atTime(LocalTime.parse(req("from_time")));
                    LocalDateTime to = LocalDate.parse(req("to_date")).atTime(LocalTime.parse(req("to_time")));
                    if (to.isBefore(from)) throw new Bad("The event must end after it starts.");
                    e.fromDate = from.toLocalDate().toString(); e.fromTime = CLOCK.format(from);
                    e.toDate = to.toLocalDate().toString(); e.toTime = CLOCK.format(to);
                } catch (java.time.format.DateTimeParseException x) { throw new Bad("Please choose valid dates and times."); }
                e.location = p("location"); e.description = p("description");
                e.id = s.nextId(); e.userId = u.id;
                s.events.add(e);
                msg = "Your event has been created.";
                return m("id", id(e.id));
            }

            // inbox, likes, blocking
            case "org_inbox_list": {
                User u = user("user_id");
                List<Object> l = new ArrayList<>();
                List<String[]> groups = new ArrayList<>();
                for (Fav v : s.favs(u, true)) { Hbcu h = s.hbcu(v.hbcuId); groups.add(new String[]{"HBCU", h.title, h.logo, id(h.id), "hbcu:" + h.id}); }
                Org o = s.org(u.orgId);
                if (o != null) groups.add(new String[]{"organisation", o.title, o.logo, id(o.id), "organisation:" + o.id});
                for (String[] g : groups) {
                    Comment last = s.comments.stream().filter(c -> c.community.equals(g[4])).reduce((a, b) -> b).orElse(null);
                    l.add(m("type", g[0], "name", g[1], "image", g[2], "to_id", g[3], "post_title", last == null ? "" : last.text,
                            "post_media", "", "media_type", last == null ? "" : "text", "date_created", last == null ? "" : TIME.format(last.at), "counting", "0"));
                }
                return l;
            }
            case "users_inbox_list": {
                User u = user("user_id");
                Set<Integer> mine = s.favs(u, true).stream().map(v -> v.hbcuId).collect(Collectors.toSet());
                List<User> l = where(s.users, x -> x.id != u.id && !u.blocked.contains(x.id)
                        && (s.favs(x, true).stream().anyMatch(v -> mine.contains(v.hbcuId)) || (!u.orgId.isEmpty() && u.orgId.equals(x.orgId))));
                return slice(l, page("offset"), 20).stream().map(x -> m("type", "Personal", "name", x.name(), "image", abs(x.profile), "to_id", id(x.id),
                        "post_title", "", "post_media", "", "media_type", "", "date_created", "", "counting", "0", "email", x.email)).collect(Collectors.toList());
            }
            case "all_liked_persons": {
                Set<Integer> ids = new LinkedHashSet<>(s.likes.getOrDefault(req("post_id"), Set.of()));
                ids.addAll(ChatNodes.likers(p("post_id")));
                List<User> l = ids.stream().map(s::userById).filter(Objects::nonNull).collect(Collectors.toList());
                return slice(l, page("page"), 20).stream().map(x -> m("user_id", id(x.id), "name", x.name(), "image", abs(x.profile))).collect(Collectors.toList());
            }
            case "blockUser": {
                User me = user("from_id"), u = user("to_id");
                if (me == u) throw new Bad("You cannot block yourself.");
                boolean blocked = me.blocked.remove(u.id) ? false : me.blocked.add(u.id);
                msg = blocked ? "User blocked." : "User unblocked.";
                return m("blocked_status", blocked ? "1" : "0");
            }
            case "blocked_users": {
                User me = user("user_id");
                List<User> l = me.blocked.stream().map(s::userById).filter(Objects::nonNull).collect(Collectors.toList());
                return slice(l, page("page"), 20).stream().map(x -> m("to_id", id(x.id), "first_name", x.first, "last_name", x.last, "profile", abs(x.profile)))
                        .collect(Collectors.toList());
            }
            default:
                throw new Bad("Unknown method: " + method);
        }
    }
}
