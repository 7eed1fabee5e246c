package com.tp52.superseries.leaderboard;

/**
 * Singleton holding the shared instance of the VERacingServerProcessor.
 */
public class RacingServerProcessorSingleton {

    /**
     * Created once when the class loads.
     */
    private static RacingServerProcessorSingleton instance = new RacingServerProcessorSingleton();

    /**
     * Null until some caller assigns it; whatever is stored is shared by every user of
     * getInstance().
     */
    public VERacingServerProcessor racingServerProcessor;

    // This prevents other classes instantiating a RacingServerProcessorSingleton object
    private RacingServerProcessorSingleton() {}

    // Singletons are usually fetched through the getInstance method
    public static RacingServerProcessorSingleton getInstance() {
        // Only one instance of the object will ever exist.  Repeated calls
        // to this method will simply return the same cached instance.
        return instance;
    }
}
