/*
 * Checks AStarPathFinder on small grids, where -1 marks a walkable cell and any other value is a
 * wall. The constructor takes the start x and y, then the destination x and y, then the grid
 * indexed [y][x]. Each advance() moves the finder one cell along its path.
 */
package com.ixvidor.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AStarPathFinderTest {

    /** Tap-to-walk: the path goes round a wall (cells other than -1) and ends on the tapped cell. */
    @Test
    public void pathGoesRoundWallToDestination() {
        int[][] grid = {
            {-1, -1, -1, -1},
            {-1,  5,  5, -1},
            {-1, -1, -1, -1},
        };
        AStarPathFinder finder = new AStarPathFinder(1, 0, 1, 2, grid);
        int steps = 0;
        int lastX = -1, lastY = -1;
        // The walk ends on the first advance() that leaves the position unchanged, so steps counts
        // the distinct cells visited, including the start.
        while (!(finder.getX() == lastX && finder.getY() == lastY)) {
            lastX = finder.getX();
            lastY = finder.getY();
            assertEquals("walked onto a wall at " + lastX + "," + lastY, -1, grid[lastY][lastX]);
            finder.advance();
            steps++;
        }
        assertEquals(1, lastX);
        assertEquals(2, lastY);
        // The route is (1,0), (0,0), (0,1), (0,2), (1,2). Five cells means no diagonal shortcut
        // past the wall.
        assertEquals("start, 4 steps round the wall", 5, steps);
    }

    @Test
    public void noPathWhenDestinationIsWalledOff() {
        int[][] grid = {
            {-1, 5, -1},
            { 5, 5, -1},
        };
        // Cell (0,0) touches only (1,0) and (0,1), and both are 5.
        assertFalse(new AStarPathFinder(2, 0, 0, 0, grid).hasNext());
    }

    /** The shortest path, also when an extraction leaves the heap's last parent with a lone left child. */
    @Test
    public void pathIsShortest() {
        int[][] grid = {
            {-1, -1, -1, -1, -1},
            {-1,  5, -1, -1,  5},
            {-1, -1, -1, -1, -1},
        };
        AStarPathFinder finder = new AStarPathFinder(3, 0, 0, 1, grid);
        // The route is four moves, equal to the Manhattan distance of 3 + 1 from (3,0) to (0,1).
        for (int[] cell : new int[][] {{3, 0}, {2, 0}, {1, 0}, {0, 0}, {0, 1}}) {
            assertEquals(cell[0], finder.getX());
            assertEquals(cell[1], finder.getY());
            finder.advance();
        }
    }
}
