/*
 * Turns a SharkScope UserInfo JSON object into an account snapshot and answers access questions
 * from it. parse reads the scalar fields itself, hands subscriptions, network rules and packs to
 * private helpers, and then calls the full constructor. The same network-rule helper runs once for
 * the account object and once for each ticket object. allowsNetwork consults only the account's
 * own rules. The two ticket checks pass when any single ticket allows the network, and pass at
 * once when there are no tickets.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An immutable snapshot of the SharkScope account, parsed from a UserInfo JSON object.
 */
public class SharkScopeUserInfo {

    private final boolean optedInForNewsletter;
    private final boolean loggedIn;
    private final boolean hasFacebook;
    private final String username;
    private final String country;
    private final String currency;
    private final int remainingSearches;
    private final DateTime expirationDate;
    /**
     * Stored as given. When built by parse it is an ImmutableList, which may be empty.
     */
    private final List<SubscriptionPlan> subscriptions;
    private final AuthorizedNetworks authorizedNetworks;
    /**
     * When built by parse this is a plain ArrayList, empty when Tickets is absent. An empty list
     * makes both ticket checks return true.
     */
    private final List<SharkScopeTicket> tickets;
    /**
     * Always an ImmutableSet, because the shorter constructor passes ImmutableSet.of() into the
     * longer one, which copies it.
     */
    private final Set<String> packs;

    public SharkScopeUserInfo(boolean optedInForNewsletter,
                              boolean loggedIn,
                              boolean hasFacebook,
                              String username,
                              String country,
                              String currency,
                              int remainingSearches,
                              DateTime expirationDate,
                              List<SubscriptionPlan> subscriptions,
                              AuthorizedNetworks authorizedNetworks,
                              List<SharkScopeTicket> tickets) {
        // Accounts built without packs get an empty pack set.
        this(optedInForNewsletter, loggedIn, hasFacebook, username, country, currency, remainingSearches, expirationDate, subscriptions, authorizedNetworks, tickets, ImmutableSet.of());
    }

    public SharkScopeUserInfo(boolean optedInForNewsletter,
                              boolean loggedIn,
                              boolean hasFacebook,
                              String username,
                              String country,
                              String currency,
                              int remainingSearches,
                              DateTime expirationDate,
                              List<SubscriptionPlan> subscriptions,
                              AuthorizedNetworks authorizedNetworks,
                              List<SharkScopeTicket> tickets,
                              Set<String> packs) {
        // The packs are copied into an immutable set. A later change to the caller's set does not
        // show here.
        this.packs = ImmutableSet.copyOf(packs);

        // Unlike packs, these fields keep the references they were given. Subscriptions and
        // tickets are not copied here.
        this.optedInForNewsletter = optedInForNewsletter;
        this.loggedIn = loggedIn;
        this.hasFacebook = hasFacebook;
        this.username = username;
        this.country = country;
        this.currency = currency;
        this.remainingSearches = remainingSearches;
        this.expirationDate = expirationDate;
        this.subscriptions = subscriptions;
        this.authorizedNetworks = authorizedNetworks;
        this.tickets = tickets;
    }

    public static SharkScopeUserInfo parse(JsonObject json) {
        // RemainingSearches, Username, Country and Currency are required fields. If one is
        // missing, parsing fails.
        int remainingSearches = json.get("RemainingSearches").getAsInt();
        boolean optedIn = getBooleanFlag(json, "@optedInForNewsletter");
        boolean loggedIn = getBooleanFlag(json, "@loggedIn");
        boolean hasFacebook = getBooleanFlag(json, "@hasFacebook");
        String username = json.getAsJsonPrimitive("Username").getAsString();
        String country = json.getAsJsonPrimitive("Country").getAsString();
        String currency = json.getAsJsonPrimitive("Currency").getAsString();
        // ExpirationDate takes precedence over RenewalDate when both are present. RenewalDate is
        // read only when ExpirationDate is missing.
        DateTime expirationDate;
        if (json.has("ExpirationDate")) {
            // The timestamps arrive in seconds, and DateTime expects milliseconds. For example,
            // 1000 becomes 1000000 ms. When neither date is present, the fallback is the epoch.
            expirationDate = new DateTime(json.getAsJsonPrimitive("ExpirationDate").getAsLong() * 1000);
        } else if (json.has("RenewalDate")) {
            expirationDate = new DateTime(json.getAsJsonPrimitive("RenewalDate").getAsLong() * 1000);
        } else {
            expirationDate = new DateTime(0);
        }

        // Subscriptions must be present or parseSubscriptions fails. The account's network rules
        // come from this object's own AuthorizedNetworks member.
        List<SubscriptionPlan> subscriptions = parseSubscriptions(json);
        AuthorizedNetworks authorizedNetworks = parseAuthorizedNetworks(json);

        List<SharkScopeTicket> tickets = new ArrayList<>();
        // Tickets is optional. Each ticket keeps its own name and its own network rules, and a
        // ticket with no AuthorizedNetworks member gets AuthorizedNetworks.allowAll().
        if (json.has("Tickets")) {
            JsonElement element = json.getAsJsonObject("Tickets").get("Ticket");
            JsonArray ticketsArray = SharkScopeJson.asArray(element);
            for (JsonElement element2 : ticketsArray) {
                JsonObject ticketJson = element2.getAsJsonObject();
                String ticketName = ticketJson.getAsJsonPrimitive("@name").getAsString();
                AuthorizedNetworks ticketAuthorizedNetworks = parseAuthorizedNetworks(ticketJson);
                SharkScopeTicket ticket = new SharkScopeTicket(ticketName, ticketAuthorizedNetworks);
                tickets.add(ticket);
            }
        }

        Set<String> packs = parsePacks(json);
        return new SharkScopeUserInfo(optedIn, loggedIn, hasFacebook, username, country, currency, remainingSearches, expirationDate, subscriptions, authorizedNetworks, tickets, packs);
    }

    private static Set<String> parsePacks(JsonObject json) {
        JsonObject packsObject = SharkScopeJson.objectField(json, "Packs");
        if (packsObject == null || !packsObject.has("Pack")) {
            return ImmutableSet.of();
        }
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        for (JsonElement packElement : SharkScopeJson.asArray(packsObject.get("Pack"))) {
            JsonObject packObject = SharkScopeJson.asObject(packElement);
            if (packObject != null && packObject.has("@name")) {
                builder.add(packObject.getAsJsonPrimitive("@name").getAsString());
            }
        }
        return builder.build();
    }

    private static List<SubscriptionPlan> parseSubscriptions(JsonObject json) {
        // The Subscriptions object itself must be present. Only the Subscription entry inside it
        // may be missing.
        JsonElement element = json.getAsJsonObject("Subscriptions").get("Subscription");

        if (element == null) {
            return ImmutableList.of();
        }
        JsonArray array = SharkScopeJson.asArray(element);

        List<SubscriptionPlan> result = new ArrayList<>();
        for (JsonElement element1 : array) {
            SubscriptionPlan subscription = parseSubscription(element1.getAsJsonObject());
            result.add(subscription);
        }
        // Copied into an ImmutableList, so a list returned by getSubscriptions after parse cannot
        // be changed through that reference.
        return ImmutableList.copyOf(result);
    }

    private static SubscriptionPlan parseSubscription(JsonObject json) {
        String name = json.getAsJsonPrimitive("@class").getAsString();
        int features = json.getAsJsonPrimitive("@accessLevel").getAsInt();
        // The recurring flag is stored as subscribed, and the primary flag as autoRenew.
        // getPrimarySubscription picks a plan by that autoRenew value.
        boolean subscribed = getBooleanFlag(json, "@recurring");
        boolean autoRenew = getBooleanFlag(json, "@primary");
        // Stays zero when neither date member exists, which gives an expirationDate at the epoch,
        // as at account level.
        long expirationSeconds = 0L;
        if (json.has("@expirationDate")) {
            // The value is in milliseconds despite the variable name, since seconds are multiplied
            // by 1000 here.
            expirationSeconds = json.getAsJsonPrimitive("@expirationDate").getAsLong() * 1000;
        } else if (json.has("@renewalDate")) {
            expirationSeconds = json.getAsJsonPrimitive("@renewalDate").getAsLong() * 1000;
        }
        // Stays null when @quotaPeriod is absent. Callers of SubscriptionPlan must allow for a
        // null period.
        String quotaPeriod = null;
        if (json.has("@quotaPeriod")) {
            quotaPeriod = json.getAsJsonPrimitive("@quotaPeriod").getAsString();
        }

        DateTime expirationDate = new DateTime(expirationSeconds);
        return new SubscriptionPlan(name, features, subscribed, autoRenew, expirationDate, quotaPeriod);
    }

    private static boolean getBooleanFlag(JsonObject json, String memberName) {
        // A missing member reads as false.
        return json.has(memberName) && json.getAsJsonPrimitive(memberName).getAsBoolean();
    }

    private static AuthorizedNetworks parseAuthorizedNetworks(JsonObject json) {
        JsonElement element = json.get("AuthorizedNetworks");

        // A JSON null or a missing AuthorizedNetworks member means all networks are allowed.
        if (element == null || element.isJsonNull()) {
            return AuthorizedNetworks.allowAll();
        }
        JsonObject authorizedNetworksObject = element.getAsJsonObject();
        // When @all is true the Network list is never read, even if one is present.
        boolean all = getBooleanFlag(authorizedNetworksObject, "@all");
        if (all) {
            return AuthorizedNetworks.allowAll();
        }
        // Each Network entry adds one or more name-to-skin pairs to a set multimap, so a repeated
        // pair is stored only once. For example, a network "abc" with skins "s1" and "s2" stores
        // ABC→S1 and ABC→S2.
        JsonArray array = SharkScopeJson.asArray(authorizedNetworksObject.get("Network"));
        SetMultimap<String, String> networks = HashMultimap.create();
        for (JsonElement element1 : array) {
            JsonObject networkJson = element1.getAsJsonObject();
            String networkName = networkJson.getAsJsonPrimitive("@name").getAsString();
            if (networkJson.has("Skins")) {
                JsonElement skinsElement = networkJson.getAsJsonObject("Skins").get("Skin");
                JsonArray skinArray = SharkScopeJson.asArray(skinsElement);
                for (JsonElement element2 : skinArray) {
                    String skinName = element2.getAsString();
                    // Network and skin names are upper-cased with the English locale so later
                    // comparisons do not depend on the default locale.
                    networks.put(networkName.toUpperCase(Locale.ENGLISH), skinName.toUpperCase(Locale.ENGLISH));
                }
            } else {
                // A network listed with no skins is stored under its mapped network name, with its
                // own name as the only skin.
                PokerNetwork pokerNetwork = SharkScopeHttp.parseNetwork(networkName);
                // The key here is the mapped network name rather than the raw @name value. The
                // skin stays the raw name, upper-cased.
                String name = SharkScopeHttp.networkName(pokerNetwork);
                networks.put(name.toUpperCase(Locale.ENGLISH), networkName.toUpperCase(Locale.ENGLISH));
            }
        }
        return AuthorizedNetworks.of(networks);
    }

    /**
     * Checks only the account-level rules. Ticket rules are checked separately by the ViaTicket
     * methods.
     */
    public boolean allowsNetwork(String s) {
        return authorizedNetworks.isAuthorized(s);
    }

    public boolean allowsNetworkViaTicket(String s) {
        // An account with no tickets is never limited by tickets.
        if (tickets.isEmpty()) {
            // no tickets = all allowed 
            return true;
        }
        // One ticket that authorizes the name is enough. The loop stops at the first match, so
        // ticket order does not change the result.
        for (SharkScopeTicket ticket : tickets) {
            if (ticket.getAuthorizedNetworks().isAuthorized(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same rule as allowsNetworkViaTicket, but asks each ticket about a network and
     * skin pair through isAuthorizedFor.
     */
    public boolean allowsNetworkSkinViaTicket(String s, String s2) {
        if (tickets.isEmpty()) {
            // no tickets = all allowed 
            return true;
        }
        for (SharkScopeTicket ticket : tickets) {
            if (ticket.getAuthorizedNetworks().isAuthorizedFor(s, s2)) {
                return true;
            }
        }
        return false;
    }

    public boolean getOptedInForNewsletter() {
        return optedInForNewsletter;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public boolean getHasFacebook() {
        return hasFacebook;
    }

    public String getUsername() {
        return username;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public int getRemainingSearches() {
        return remainingSearches;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public List<SubscriptionPlan> getSubscriptions() {
        return subscriptions;
    }

    public AuthorizedNetworks getAuthorizedNetworks() {
        return authorizedNetworks;
    }

    public List<SharkScopeTicket> getTickets() {
        return tickets;
    }

    public Set<String> getPacks() {
        return packs;
    }

    public boolean hasPack(String packName) {
        return packs.contains(packName);
    }

    /**
     * Returns the first plan flagged autoRenew, or NONE if there is none.
     */
    public SubscriptionPlan getPrimarySubscription() {
        // Since autoRenew holds the @primary flag, this finds the plan the server marked primary.
        // When several are marked, list order decides.
        for (SubscriptionPlan subscriptionPlan : subscriptions) {
            if (subscriptionPlan.isAutoRenew()) {
                return subscriptionPlan;
            }
        }
        return SubscriptionPlan.NONE;
    }

    public boolean hasTickets() {
        return !tickets.isEmpty();
    }

    public boolean hasStandAloneTicket() {
        // Stops at the first matching ticket. An empty ticket list gives false.
        return tickets.stream().anyMatch(input -> {
            String name = input.getName();
            // Either ticket name counts, compared without regard to case.
            return name.equalsIgnoreCase("DESKTOP-StandAlone") || name.equalsIgnoreCase("STAND");
        });
    }
}
