/*
 * Holds a ticket name and its AuthorizedNetworks in final fields; toString prints both.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeTicket  {

  private final String name;
  private final AuthorizedNetworks authorizedNetworks;

  public SharkScopeTicket(String name, AuthorizedNetworks authorizedNetworks) {
    this.authorizedNetworks = authorizedNetworks;
    this.name = name;
  }

  public AuthorizedNetworks getAuthorizedNetworks() {
    return authorizedNetworks;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "SharkScopeTicket{" +
            "name='" + name + '\'' +
            ", authorizedNetworks=" + authorizedNetworks +
            '}';
  }
}
