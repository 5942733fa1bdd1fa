/*
 * Checks that a normal entry of Effect's static list stays put while a special one ahead of it
 * runs. The tick that ends the special one removes it and moves the held entry by exactly one
 * step.
 */
package effect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the effect list runs its entries each tick. */
@RunWith(RobolectricTestRunner.class)
public class EffectTest implements EffectType {

	@Test
	public void anEffectHeldBehindASpecialOneRunsOnceWhenThatOneEnds() {
		// The list is static, so it is cleared before the entries are added.
		Effect.cleanEffect();
		Effect.addEffect(EFFECT_加分, 0, 100, 5, true);
		Effect.addEffect(EFFECT_加分, 0, 100, 5, false);
		EffectAll special = Effect.effect.elementAt(0);
		EffectAll held = Effect.effect.elementAt(1);
		Effect.runEffect();
		assertEquals(100f, held.y, 0f);
		special.y = 79;// floated its 21 steps
		Effect.runEffect();
		assertEquals(1, Effect.effect.size());
		assertEquals(99f, held.y, 0f);
	}
}
