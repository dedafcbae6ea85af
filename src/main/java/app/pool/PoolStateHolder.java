/*
 * A mutable flag with a setter; it starts false, as Java boolean fields do.
 */
package app.pool;

// Holds whether a Poolable object currently sits in its pool (set by Pools.ResettingPool)
public class PoolStateHolder {

    public boolean pooled;

    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }
}
