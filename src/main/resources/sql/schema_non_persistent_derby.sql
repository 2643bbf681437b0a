DECLARE GLOBAL TEMPORARY TABLE SESSION.RingGamePlayerDownCards (
    playerid INTEGER NOT NULL,
    isplaymoney BOOLEAN NOT NULL,
    iszoompoker BOOLEAN NOT NULL,
    tableSize INTEGER NOT NULL,
    gametypeid INTEGER NOT NULL,
    tableName VARCHAR(100),
    startTime TIMESTAMP NOT NULL,
    downcards BIGINT,
    positionid INTEGER
) ON COMMIT PRESERVE ROWS NOT LOGGED;

DECLARE GLOBAL TEMPORARY TABLE SESSION.TournamentPlayerDownCards (
    playerid INTEGER NOT NULL,
    isplaymoney BOOLEAN NOT NULL,
    iszoompoker BOOLEAN NOT NULL,
    tableSize INTEGER NOT NULL,
    gametypeid INTEGER NOT NULL,
    tableName VARCHAR(100),
    startTime TIMESTAMP NOT NULL,
    downcards BIGINT,
    positionid INTEGER
) ON COMMIT PRESERVE ROWS NOT LOGGED;
