/*
 * Adds hero name, time-bucket and hand-count columns to tournament when heroPlayerName is missing.
 * It fills them from player, day and tournamentherohand, then records the schema version.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;

public class TournamentHeroColumnsUpgrade extends SchemaUpgradeStep {

    public TournamentHeroColumnsUpgrade() {
        super(39, 40, 23);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate session;
        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
        }
        addHeroPlayerColumns(session);
        updateSchemaVersion(session);
    }

    private void addHeroPlayerColumns(DatabaseTemplate session) {
        // heroPlayerName alone decides whether all six columns are added, while the UPDATE below
        // runs regardless.
        if (!columnExists(session, "tournament", "heroPlayerName")) {
            session.getJdbcTemplate().execute(
                    "ALTER TABLE tournament ADD column (" +
                            "heroPlayerName VARCHAR(32),weekid INTEGER,monthid INTEGER,weekdayid INTEGER,hourid INTEGER,hands INTEGER);");
        }
        // hands counts the tournament's hero-hand rows, so a tournament with 37 such rows gets 37
        // and one with none gets 0. hourid is the hour of starttime, and the name and time buckets
        // are looked up by heroPlayerId and dayid.
        session.getJdbcTemplate().execute(
                "UPDATE tournament t " +
                        "  SET heroPlayerName=(SELECT p.name FROM player p WHERE t.heroPlayerId=p.playerid), " +
                        "   weekid=(SELECT d.weekid FROM day d WHERE t.dayid = d.dayid), " +
                        "   monthid=(SELECT d.monthid FROM day d WHERE t.dayid = d.dayid), " +
                        "   weekdayid=(SELECT d.weekdayid FROM day d WHERE t.dayid = d.dayid), " +
                        "   hourid=hour(t.starttime), " +
                        "  hands=(select count(thh.tournamentid) FROM tournamentherohand thh WHERE t.tournamentid=thh.tournamentid)");
    }


}
