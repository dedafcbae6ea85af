/*
 * Checks two pool factories from Pools under Robolectric. The list pool must hand back the same
 * list, emptied, on the next acquire. The fixed pool's Poolable items carry a PoolStateHolder flag
 * that release sets and acquire clears.
 */
package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools.Pool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /**
     * Smallest possible Poolable: it owns one PoolStateHolder so the test can read the pooled flag
     * that the fixed pool writes.
     */
    static class Holder implements Pools.Poolable {
        final PoolStateHolder state = new PoolStateHolder();

        @Override
        public PoolStateHolder getPoolStateHolder() {
            return state;
        }
    }

    @Test
    public void listPoolHandsBackClearedList() {
        Pool<List<String>> pool = Pools.createListPool(2);
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void fixedPoolFlagsPooledState() {
        Pool<Holder> pool = Pools.createFixedPool(1, Holder::new);
        Holder holder = pool.acquire();
        pool.release(holder);
        assertTrue(holder.state.pooled);
        assertSame(holder, pool.acquire());
        assertFalse(holder.state.pooled);
    }
}
