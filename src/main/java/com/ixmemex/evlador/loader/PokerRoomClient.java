/*
 * Models one poker client program as a value object holding its network, names, window and process
 * titles, install folders, process-name sets and a Windows process matcher. Every instance comes
 * from the nested Builder: the static factories fill a builder for common setups and call build,
 * which hands the builder to the private constructor. The constructor checks the two required
 * fields, resolves fallbacks between the names and copies the builder's sets. Equality and hashing
 * use only a subset of the fields.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.google.common.collect.ImmutableSet;
import com.evlador.parser.model.PokerNetwork;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * All fields are final and both name sets are immutable copies, so a built client cannot be
 * changed through its own methods.
 */
public final class PokerRoomClient {

  private final PokerNetwork network;
  private final String displayName;
  private final String windowTitle;
  private final String processName;
  /**
   * Filled only from the builder's exact-name calls; never null, but empty when none were added.
   */
  private final ImmutableSet<String> exactProcessNames;
  /**
   * Filled only from the builder's prefix calls; like the exact set, never null and possibly
   * empty.
   */
  private final ImmutableSet<String> prefixProcessNames;
  private final String alternateName;
  private final String processTitle;
  private final String installFolder;
  private final String secondaryInstallFolder;
  private final WindowsProcessMatcher processMatcher;

  private PokerRoomClient(final Builder builder) {
    // Network and process name are required; a missing one fails at build time with the field
    // name.
    this.network = Objects.requireNonNull(builder.network, "pokerNetwork");
    this.processName = Objects.requireNonNull(builder.processName, "processName");
    // Each fallback uses the value already resolved above it: display name falls back to the
    // process name, then window title and process title to the display name.
    this.displayName = builder.displayName != null ? builder.displayName : builder.processName;
    this.windowTitle = builder.windowTitle != null ? builder.windowTitle : this.displayName;
    this.processTitle = builder.processTitle != null ? builder.processTitle : this.displayName;
    // Install folders have no fallback and stay null unless set; equals and hashCode accept null
    // here.
    this.installFolder = builder.installFolder;
    this.secondaryInstallFolder = builder.secondaryInstallFolder;
    // A client built without a matcher gets its own new default matcher, so getProcessMatcher
    // never returns null.
    this.processMatcher = builder.processMatcher != null ? builder.processMatcher : new CopyrightedProcessMatcher();
    // The builder's sets are copied, so later builder changes do not affect the built client.
    // Insertion order is kept.
    this.exactProcessNames = ImmutableSet.copyOf(builder.exactProcessNames);
    this.prefixProcessNames = ImmutableSet.copyOf(builder.prefixProcessNames);
    // A blank alternate name is stored as null, and a non-blank one trimmed.
    this.alternateName = (builder.alternateName != null && !builder.alternateName.trim().isEmpty()) ? builder.alternateName.trim() : null;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The given display name fills window title, display name and process title. Passing null still
   * works through the constructor's fallbacks: of(null, "app.exe", network) gives "app.exe" for
   * all three.
   */
  public static PokerRoomClient of(String displayName, String processName, PokerNetwork network) {
    return builder()
            .withNetwork(network)
            .withProcessName(processName)
            .withWindowTitle(displayName)
            .withDisplayName(displayName)
            .withProcessTitle(displayName)
            .build();
  }

  public static PokerRoomClient of(String processName,
                                   String processTitle,
                                   String installFolder,
                                   String secondaryInstallFolder,
                                   PokerNetwork network,
                                   WindowsProcessMatcher processMatcher) {
    // This form sets window title and display name to a fixed placeholder; the client is found by
    // its process title and install folders.
    return builder()
            .withNetwork(network)
            .withProcessName(processName)
            .withWindowTitle("no_application_name_field_in_windows")
            .withDisplayName("no_application_name_field_in_windows")
            .withProcessTitle(processTitle)
            .withInstallFolder(installFolder)
            .withSecondaryInstallFolder(secondaryInstallFolder)
            .withProcessMatcher(processMatcher)
            .build();
  }

  /**
   * A Mac client: found by its process name, shown under the given name, and matched by alias.
   */
  public static PokerRoomClient createForMac(String processName, String displayName, String alias, PokerNetwork network) {
    // Window title and process title are not set here, so both fall back to the display name. An
    // alias of only spaces is stored as null.
    return builder()
            .withNetwork(network)
            .withProcessName(processName)
            .withDisplayName(displayName)
            .withAlternateName(alias)
            .build();
  }

  public static PokerRoomClient of(String name, PokerNetwork network) {
    // Uses one name as display name, window title, process title and process name.
    return of(name, name, network);
  }

  public PokerNetwork getNetwork() {
    return network;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getWindowTitle() {
    return windowTitle;
  }

  public String getProcessName() {
    return processName;
  }

  public String getProcessTitle() {
    return processTitle;
  }

  /**
   * The returned set is immutable, so callers cannot add names to a built client.
   */
  public ImmutableSet<String> getExactProcessNames() {
    return exactProcessNames;
  }

  public ImmutableSet<String> getPrefixProcessNames() {
    return prefixProcessNames;
  }

  public String getAlternateName() {
    return alternateName;
  }

  public String getInstallFolder() {
    return installFolder;
  }

  public String getSecondaryInstallFolder() {
    return secondaryInstallFolder;
  }

  public WindowsProcessMatcher getProcessMatcher() {
    return processMatcher;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class test, rather than instanceof, keeps equality symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final PokerRoomClient that = (PokerRoomClient) o;
    // Display name, matcher, alternate name and the process name sets are left out, so clients
    // differing only in those compare equal. hashCode uses the same fields to stay consistent.
    return Objects.equals(windowTitle, that.windowTitle) &&
            Objects.equals(secondaryInstallFolder, that.secondaryInstallFolder) &&
            network.equals(that.network) &&
            processName.equals(that.processName) &&
            Objects.equals(installFolder, that.installFolder) &&
            Objects.equals(processTitle, that.processTitle);
  }

  @Override
  public int hashCode() {
    // Combines the same six fields that equals compares, with the usual multiply-by-31 chain.
    // Network and process name need no null check because the constructor rejects null for both;
    // each nullable field adds 0 when null.
    int result = network.hashCode();
    result = 31 * result + (windowTitle != null ? windowTitle.hashCode() : 0);
    result = 31 * result + processName.hashCode();
    result = 31 * result + (processTitle != null ? processTitle.hashCode() : 0);
    result = 31 * result + (installFolder != null ? installFolder.hashCode() : 0);
    result = 31 * result + (secondaryInstallFolder != null ? secondaryInstallFolder.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Titles, install folders, alternate name and matcher are left out of this text.
    return "PokerRoomClient{" +
            "pokerNetwork=" + network +
            ", displayName='" + displayName + '\'' +
            ", processName='" + processName + '\'' +
            ", matchProcessExact=" + exactProcessNames +
            ", matchProcessPrefixes=" + prefixProcessNames +
            '}';
  }

  /**
   * Mutable and chainable: each with call overwrites the previous value, so the last call wins.
   * build can be called more than once; each client gets its own copies of the name sets.
   */
  public static final class Builder {
    private PokerNetwork network;
    private String displayName;
    private String windowTitle;
    private String processName;
    private String processTitle;
    private String installFolder;
    private String secondaryInstallFolder;
    private WindowsProcessMatcher processMatcher;
    private String alternateName;
    /**
     * LinkedHashSet keeps the order names were added, and that order carries into the built
     * client's sets.
     */
    private final Set<String> exactProcessNames = new LinkedHashSet<>();
    private final Set<String> prefixProcessNames = new LinkedHashSet<>();

    private Builder() {
    }

    public Builder withNetwork(PokerNetwork network) {
      this.network = network;
      return this;
    }

    public Builder withDisplayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder withWindowTitle(String windowTitle) {
      this.windowTitle = windowTitle;
      return this;
    }

    public Builder withProcessName(String processName) {
      this.processName = processName;
      return this;
    }

    public Builder withProcessTitle(String processTitle) {
      this.processTitle = processTitle;
      return this;
    }

    public Builder withInstallFolder(String installFolder) {
      this.installFolder = installFolder;
      return this;
    }

    public Builder withSecondaryInstallFolder(String secondaryInstallFolder) {
      this.secondaryInstallFolder = secondaryInstallFolder;
      return this;
    }

    public Builder withAlternateName(String alternateName) {
      this.alternateName = alternateName;
      return this;
    }

    public Builder withProcessMatcher(WindowsProcessMatcher processMatcher) {
      this.processMatcher = processMatcher;
      return this;
    }

    /**
     * Names accumulate across calls instead of replacing earlier ones.
     */
    public Builder matchExactProcessNames(String... exactProcessNames) {
      return addExactProcessNames(Arrays.asList(exactProcessNames));
    }

    public Builder addExactProcessNames(Collection<String> exactProcessNames) {
      for (String name : exactProcessNames) {
        // Null and empty names are dropped; duplicates collapse in the set.
        if (name != null && !name.isEmpty()) {
            this.exactProcessNames.add(name);
        }
      }
      return this;
    }

    public Builder matchPrefixProcessNames(String... prefixProcessNames) {
      return addPrefixProcessNames(Arrays.asList(prefixProcessNames));
    }

    /**
     * Applies the same rule as the exact-name list: null and empty entries are dropped and
     * duplicates collapse.
     */
    public Builder addPrefixProcessNames(Collection<String> prefixProcessNames) {
      for (String name : prefixProcessNames) {
        if (name != null && !name.isEmpty()) {
            this.prefixProcessNames.add(name);
        }
      }
      return this;
    }

    /**
     * Throws NullPointerException, with the message "pokerNetwork" or "processName", when either
     * required field was never set or was set to null.
     */
    public PokerRoomClient build() {
      return new PokerRoomClient(this);
    }
  }
}
