/*
 * Holds one filter rule: an optional SharkScope saved-filter name plus a grouped table size and a
 * game type set, both required. matches decides whether a concrete table size and game type fall
 * under the rule.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.Objects;

public class SharkScopeFilterSettings {
   private final String      savedFilterName;
   private final GroupedTableSize tableSize;
   private final GameTypeFilter   gameTypeSet;

   public SharkScopeFilterSettings(String savedFilterName, GroupedTableSize tableSize, GameTypeFilter gameTypeSet) {
      this.savedFilterName = savedFilterName;
      this.tableSize = Objects.requireNonNull(tableSize);
      this.gameTypeSet = Objects.requireNonNull(gameTypeSet);
   }

   public String getSavedFilterName() {
      return savedFilterName;
   }

   public GroupedTableSize getTableSize() {
      return tableSize;
   }

   public GameTypeFilter getGameTypeSet() {
      return gameTypeSet;
   }

   public String describe() {
      return getGameTypeSet() + ", " + getTableSize();
   }

   @Override
   public String toString() {
      return "SharkScopeFilterSettings{" +
         "sharkScopeSavedFilter=" + savedFilterName +
         ", filterTableSize=" + tableSize +
         ", gameTypeSet=" + gameTypeSet +
         '}';
   }

   public boolean matches(TableSize newTableSize, GameType newGameType) {
      // Each group accepts a range of max players: TEN takes 7 to 10, SIX takes 3 to 6, TWO takes
      // up to 2, and any other group, such as ALL, skips the size check. A 9-max table passes TEN
      // but fails SIX.
      switch (tableSize) {
         case TEN:
            if (newTableSize.maxPlayers() < 7 || newTableSize.maxPlayers() > 10) {
               return false;
            }
            break;
         case SIX:
            if (newTableSize.maxPlayers() < 3 || newTableSize.maxPlayers() > 6) {
               return false;
            }
            break;
         case TWO:
            if (newTableSize.maxPlayers() > 2) {
               return false;
            }
            break;
         default:
            break;
      }
      // A table that passes the size check still fails when its game type is not in the set.
      return gameTypeSet.getGameTypes().contains(newGameType);
   }
}
