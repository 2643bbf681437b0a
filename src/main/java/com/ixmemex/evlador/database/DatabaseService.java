/*
 * Sets up database access on the thread of a Guava execution-thread service. Its run method
 * executes on that thread, installs a crash handler for the thread, then builds the data source
 * and a JDBC template that uses it.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.services.DatabaseTaskQueueEntry;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;

import java.util.concurrent.PriorityBlockingQueue;

import javax.sql.DataSource;

/**
 * The database service, running in its own thread, with a priority queue of pending tasks.
 */
public class DatabaseService extends AbstractExecutionThreadService {

    private final String name;
    private final String description;
    /**
     * Priority-ordered queue created without a comparator, so entries come out in the natural
     * order of DatabaseTaskQueueEntry.
     */
    private final PriorityBlockingQueue<DatabaseTaskQueueEntry> pendingTasks = new PriorityBlockingQueue<>();
    private JdbcTemplate taskRunner;
    private DataSource dataSource;

    private DatabaseService(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    protected void run() {
        // The handler is set on the service thread itself, so only failures thrown on this thread
        // reach it. Each one is logged, but it is reported as a crash only while the service state
        // is RUNNING, not while the service is starting or stopping.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            Log.error(e);
            if (state() == State.RUNNING) { // only passed on while the service is running
                new CrashReporter().uncaughtException(t, e);
            }
        });
        dataSource = DataSourceFactory.createDataSource();
        // The template wraps the data source created just above. It is named with Guava's
        // serviceName(), which is the class's simple name unless that method is overridden.
        taskRunner = new JdbcTemplate(dataSource, serviceName());
    }

}
