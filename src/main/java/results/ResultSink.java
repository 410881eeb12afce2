/*
 * A callback that receives one result object through deliver().
 */
package results;

public interface ResultSink {
    void deliver(Object result);
}
