// Stand-in for the platform's ScriptInfo: a named script text handed to the script executor.
package kd.bos.script;

public interface ScriptInfo {
    String getName();

    String getContent();
}
