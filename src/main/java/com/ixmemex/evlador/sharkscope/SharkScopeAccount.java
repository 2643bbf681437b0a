/*
 * Turns a parsed SharkScope account JSON object into an account with final fields, and answers
 * access questions about it. fromJson reads the scalar fields and flags, then hands subscriptions
 * to parseSubscriptions and parseSubscription. It hands network rights to parseAuthorizedNetworks,
 * which it also reuses for each ticket's own AuthorizedNetworks block. The network checks delegate
 * to AuthorizedNetworks; the ticket checks pass when there are no tickets or when any single
 * ticket grants access. getPrimarySubscription drives isSubscribed, while isStandAlone looks only
 * at ticket names.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class SharkScopeAccount {

    private final boolean newsletterOptIn;
    private final boolean loggedIn;
    private final boolean facebookLinked;
    private final String username;
    private final String country;
    private final String currency;
    private final int remainingSearches;
    /**
     * Built from JSON epoch seconds converted to milliseconds; it is epoch 0 when the account
     * gives neither ExpirationDate nor RenewalDate.
     */
    private final DateTime expirationDate;
    /**
     * Immutable copy built by parseSubscriptions in JSON order, empty when there is no
     * Subscription entry.
     */
    private final List<SharkScopeSubscription> subscriptions;
    private final AuthorizedNetworks authorizedNetworks;
    private final List<SharkScopeTicket> tickets;

    public SharkScopeAccount(boolean newsletterOptIn,
                             boolean loggedIn,
                             boolean facebookLinked,
                             String username,
                             String country,
                             String currency,
                             int remainingSearches,
                             DateTime expirationDate,
                             List<SharkScopeSubscription> subscriptions,
                             AuthorizedNetworks authorizedNetworks,
                             List<SharkScopeTicket> tickets) {
        this.newsletterOptIn = newsletterOptIn;
        this.loggedIn = loggedIn;
        this.facebookLinked = facebookLinked;
        this.username = username;
        this.country = country;
        this.currency = currency;
        this.remainingSearches = remainingSearches;
        this.expirationDate = expirationDate;
        this.subscriptions = subscriptions;
        this.authorizedNetworks = authorizedNetworks;
        this.tickets = tickets;
    }

    /**
     * RemainingSearches, Username, Country, Currency and a Subscriptions object must be present,
     * because each is read without a has() check and a missing one ends in an exception. The
     * @-prefixed flags default to false when absent.
     */
    public static SharkScopeAccount fromJson(JsonObject account) {
        int remainingSearches = account.get("RemainingSearches").getAsInt();
        boolean newsletterOptIn = readFlag(account, "@optedInForNewsletter");
        boolean loggedIn = readFlag(account, "@loggedIn");
        boolean facebookLinked = readFlag(account, "@hasFacebook");
        String username = account.getAsJsonPrimitive("Username").getAsString();
        String country = account.getAsJsonPrimitive("Country").getAsString();
        String currency = account.getAsJsonPrimitive("Currency").getAsString();

        DateTime expirationDate;
        // ExpirationDate wins over RenewalDate. Both are epoch seconds, so 1500 becomes 1,500,000
        // ms; with neither, the date is the epoch itself.
        if (account.has("ExpirationDate")) {
            long epochSeconds = account.getAsJsonPrimitive("ExpirationDate").getAsLong();
            expirationDate = new DateTime(epochSeconds * 1000L);
        } else if (account.has("RenewalDate")) {
            long epochSeconds = account.getAsJsonPrimitive("RenewalDate").getAsLong();
            expirationDate = new DateTime(epochSeconds * 1000L);
        } else {
            expirationDate = new DateTime(0L);
        }

        List<SharkScopeSubscription> subscriptions = parseSubscriptions(account);
        AuthorizedNetworks authorizedNetworks = parseAuthorizedNetworks(account);
        List<SharkScopeTicket> tickets = new ArrayList<>();
        // Each ticket carries its own AuthorizedNetworks block, parsed by the same rules as the
        // account's. Without a Tickets object the list stays empty, and the ticket checks treat
        // that as unrestricted.
        if (account.has("Tickets")) {
            JsonObject ticketsObject = account.getAsJsonObject("Tickets");
            for (var ticketElement : JsonUtils.asArray(ticketsObject.get("Ticket"))) {
                JsonObject ticket = ticketElement.getAsJsonObject();
                String ticketName = ticket.getAsJsonPrimitive("@name").getAsString();
                AuthorizedNetworks ticketNetworks = parseAuthorizedNetworks(ticket);
                tickets.add(new SharkScopeTicket(ticketName, ticketNetworks));
            }
        }

        return new SharkScopeAccount(
                newsletterOptIn,
                loggedIn,
                facebookLinked,
                username,
                country,
                currency,
                remainingSearches,
                expirationDate,
                subscriptions,
                authorizedNetworks,
                tickets);
    }

    /**
     * Returns an empty list when Subscriptions has no Subscription child. Otherwise it returns an
     * immutable copy in JSON order, and getPrimarySubscription relies on that order when it picks
     * the first active entry.
     */
    private static List<SharkScopeSubscription> parseSubscriptions(JsonObject account) {
        JsonObject subscriptionsObject = account.getAsJsonObject("Subscriptions");
        var subscriptionElement = subscriptionsObject.get("Subscription");
        if (subscriptionElement == null) {
            return ImmutableList.of();
        }

        var subscriptionArray = JsonUtils.asArray(subscriptionElement);
        List<SharkScopeSubscription> subscriptions = new ArrayList<>();
        for (var element : subscriptionArray) {
            subscriptions.add(parseSubscription(element.getAsJsonObject()));
        }
        return ImmutableList.copyOf(subscriptions);
    }

    private static SharkScopeSubscription parseSubscription(JsonObject subscription) {
        String serviceClass = subscription.getAsJsonPrimitive("@class").getAsString();
        int accessLevel = subscription.getAsJsonPrimitive("@accessLevel").getAsInt();
        boolean recurring = readFlag(subscription, "@recurring");
        boolean primary = readFlag(subscription, "@primary");
        long expiration = 0;
        if (subscription.has("@expirationDate")) {
            expiration = subscription.getAsJsonPrimitive("@expirationDate").getAsLong() * 1000L;
        } else if (subscription.has("@renewalDate")) {
            expiration = subscription.getAsJsonPrimitive("@renewalDate").getAsLong() * 1000L;
        }
        DateTime expirationDate = new DateTime(expiration);

        return new SharkScopeSubscription(serviceClass, accessLevel, recurring, primary, expirationDate);
    }

    /**
     * Absent keys read as false. A present value goes through Gson's getAsBoolean, which also
     * parses a string primitive such as "true".
     */
    private static boolean readFlag(JsonObject object, String key) {
        return object.has(key) && object.getAsJsonPrimitive(key).getAsBoolean();
    }

    /**
     * Shared by the account and each ticket. Example: a Network named poker whose Skins hold a and
     * b yields POKER -> {A, B}, and HashMultimap drops any repeated pair.
     */
    private static AuthorizedNetworks parseAuthorizedNetworks(JsonObject objectContainingAccess) {
        JsonElement element = objectContainingAccess.get("AuthorizedNetworks");
        // No block, or an explicit JSON null, means no restriction.
        if (element == null || element.isJsonNull()) {
            return AuthorizedNetworks.allowAll();
        }
        JsonObject authorizedNetworks = element.getAsJsonObject();
        if (readFlag(authorizedNetworks, "@all")) {
            return AuthorizedNetworks.allowAll();
        }

        var networkArray = JsonUtils.asArray(authorizedNetworks.get("Network"));
        SetMultimap<String, String> allowed = HashMultimap.create();
        for (var element2 : networkArray) {
            JsonObject network = element2.getAsJsonObject();
            String networkName = network.getAsJsonPrimitive("@name").getAsString();
            if (network.has("Skins")) {
                JsonObject skins = network.getAsJsonObject("Skins");
                for (var skinElement : JsonUtils.asArray(skins.get("Skin"))) {
                    String skinName = skinElement.getAsString();
                    // Both sides are upper-cased with Locale.ENGLISH so the stored keys do not
                    // depend on the default locale's case rules.
                    allowed.put(networkName.toUpperCase(Locale.ENGLISH),
                            skinName.toUpperCase(Locale.ENGLISH));
                }
            } else {
                // Without explicit skins, the entry is keyed by its network's display name
                allowed.put(SharkScopeUtil.networkDisplayName(SharkScopeUtil.networkFromName(networkName)).toUpperCase(Locale.ENGLISH),
                        networkName.toUpperCase(Locale.ENGLISH));
            }
        }

        return AuthorizedNetworks.of(allowed);
    }

    /**
     * Consults only the account-level networks, never the tickets.
     */
    public boolean allowsNetwork(String networkName) {
        return authorizedNetworks.isAuthorized(networkName);
    }

    public boolean allowsTicketNetwork(String networkName) {
        // An account with no tickets is never restricted by ticket networks; otherwise one
        // matching ticket is enough.
        if (tickets.isEmpty()) {
            return true;
        }
        for (SharkScopeTicket ticket : tickets) {
            if (ticket.getAuthorizedNetworks().isAuthorized(networkName)) {
                return true;
            }
        }
        return false;
    }

    public boolean allowsTicketNetworkSkin(String networkName, String skinName) {
        // Same rule as allowsTicketNetwork, except a ticket must authorize the given skin on that
        // network.
        if (tickets.isEmpty()) {
            return true;
        }
        for (SharkScopeTicket ticket : tickets) {
            if (ticket.getAuthorizedNetworks().isAuthorizedFor(networkName, skinName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNewsletterOptedIn() {
        return newsletterOptIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isFacebookLinked() {
        return facebookLinked;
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

    public List<SharkScopeSubscription> getSubscriptions() {
        return subscriptions;
    }

    public AuthorizedNetworks getAuthorizedNetworks() {
        return authorizedNetworks;
    }

    public List<SharkScopeTicket> getTickets() {
        return tickets;
    }

    /**
     * Returns the first subscription whose isActive is true, in parsed order, or NONE when the
     * list is empty or no entry is active.
     */
    public SharkScopeSubscription getPrimarySubscription() {
        for (SharkScopeSubscription subscription : subscriptions) {
            if (subscription.isActive()) {
                return subscription;
            }
        }
        return SharkScopeSubscription.NONE;
    }

    public boolean isStandAlone() {
        // Matches either ticket name ignoring case; an account with no tickets is not stand-alone.
        return tickets.stream().anyMatch(ticket -> {
            String name = ticket.getName();
            return name.equalsIgnoreCase("DESKTOP-StandAlone") || name.equalsIgnoreCase("STAND");
        });
    }

    /** True when the primary subscription is a paid plan, not "None" or pay-as-you-go. */
    public boolean isSubscribed() {
        // Relies on getPrimarySubscription, so an account with no active subscription is judged by
        // NONE's type.
        final String type = getPrimarySubscription().getType();
        return !"None".equals(type) && !"PayAsYouGo".equals(type);
    }

    /**
     * Returns the same value as getRemainingSearches, the RemainingSearches count read at parse
     * time.
     */
    public int getDailySearchesLeft() {
        return getRemainingSearches();
    }

}
