package host.anzo.anticheat.commons.model;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Runs the wrapped task and logs whatever it throws, so a failure shows in the log and the
 * executor that runs it goes on with its later tasks.
 */
@Slf4j
@RequiredArgsConstructor
public class RunnableWrapper implements Runnable {

    private final Runnable runnable;

    @Override
    public void run() {
        // Catches Throwable, errors included, because a scheduled executor cancels every later run
        // of a periodic task that throws.
        try {
            runnable.run();
        } catch (Throwable e) {
            log.error("Error while running task", e);
        }
    }
}
