// Stand-in for the platform's ISupportInitialize: an object that can be put into an initialisation block (beginInit ... endInit).
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
    void beginInit();

    void endInit();

    /** True when no initialisation block is open. */
    boolean isInitialized();
}
