package st;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules St_LLK rests on, on small boards: a 4x3 board is a 6x5 map with its empty ring. */
@RunWith(RobolectricTestRunner.class)
public class LLKRulesTest {

	/**
	 * Marks each (column, row) pair as a blocking tile (9); index 0 and the last index of each
	 * axis stay empty as the ring paths may run through.
	 */
	static int[][] board(int... filled) {
		int[][] m = new int[6][5];
		for (int k = 0; k < filled.length; k += 2) {
			m[filled[k]][filled[k + 1]] = 9;
		}
		return m;
	}

	@Test
	public void pathHasAtMostThreeSegmentsThroughEmptyCells() {
		// straight, one turn
		assertArrayEquals(new int[] { 1, 3, 4, 3 }, St_LLK.findPath(board(), 1, 3, 4, 3));
		// A path comes back as its corner points, ends included: (1,1) to (1,3) to (3,3) is one
		// turn.
		assertArrayEquals(new int[] { 1, 1, 1, 3, 3, 3 }, St_LLK.findPath(board(), 1, 1, 3, 3));
		// two turns: both one-turn corners are taken
		assertArrayEquals(new int[] { 1, 1, 2, 1, 2, 2, 3, 2 }, St_LLK.findPath(board(1, 2, 3, 1), 1, 1, 3, 2));
		// blocked in the row: round through the ring above the board
		assertArrayEquals(new int[] { 1, 1, 1, 0, 4, 0, 4, 1 }, St_LLK.findPath(board(2, 1, 3, 1, 1, 2, 4, 2), 1, 1, 4, 1));
		// full board, opposite corners: four segments would be needed
		int[][] full = new int[6][5];
		// copyOfRange copies only the column references, so filling them fills full itself.
		for (int[] col : Arrays.copyOfRange(full, 1, 5)) {
			Arrays.fill(col, 1, 4, 9);
		}
		assertNull(St_LLK.findPath(full, 1, 1, 4, 3));
	}

	@Test
	public void stuckBoardIsDealtAnewUntilAPairJoins() {
		// 2x2 board, equal tiles on the diagonals: no pair joins in three segments
		int[][] m = new int[4][4];
		m[1][1] = m[2][2] = 1;
		m[2][1] = m[1][2] = 2;
		assertNull(St_LLK.findPair(m));
		St_LLK.shuffle(m);
		assertNotNull(St_LLK.findPair(m));
		// Sum 6 and product 4 over four whole numbers only fit {1,1,2,2}, so shuffling moves tiles
		// without changing them.
		assertEquals(1 + 1 + 2 + 2, m[1][1] + m[2][2] + m[2][1] + m[1][2]);
		assertTrue(m[1][1] * m[2][2] * m[2][1] * m[1][2] == 4);
	}

	@Test
	public void scoreEntersTheRankInOrder() {
		int[] ranks = { 900, 700, 500, 400, 300, 200, 150, 120, 110, 100 };
		St_LLK.rankScore = ranks.clone();
		assertTrue(St_LLK.addRank(600));
		assertArrayEquals(new int[] { 900, 700, 600, 500, 400, 300, 200, 150, 120, 110 }, St_LLK.rankScore);
		// A score equal to the lowest kept one does not enter.
		assertFalse(St_LLK.addRank(110));
		assertEquals(110, St_LLK.rankScore[9]);
	}
}
