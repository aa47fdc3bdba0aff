/*
 * Finds a shortest path on a grid with A*, moving only up, down, left and right. A cell is
 * walkable when its value is -1, each step costs 10, and the heuristic is the Manhattan distance
 * times 10. The constructor runs the whole search at once. The open list is a 1-based binary
 * min-heap on f, and the closed list is an append-only array whose positions serve as parent
 * links. When the goal is found, the parent links are walked back into path, ordered from start to
 * goal. Callers then read it through getX, getY and advance, and the path stays empty when the
 * goal cannot be reached.
 */
package com.ixvidor.view.map;

public final class AStarPathFinder {
    /**
     * grid.length, so rows run along y. Cells are read as grid[y][x].
     */
    private int gridRows;
    private int gridCols;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int[][] grid;
    /**
     * Slot 0 holds an empty placeholder, so the children of slot i sit at 2i and 2i+1 and the
     * minimum is at slot 1.
     */
    private int[][] openList; // binary heap: [x,y,g,h,parentIdx,f]
    /**
     * parentIdx values point into this array, and moveCost reads the parent's position and g from
     * it.
     */
    private int[][] closedList; // [x,y,g,h,parentIdx,f]
    private int pathIndex;
    /**
     * Node arrays ordered from the start node at index 0 to the goal at the end.
     */
    private int[][] path;

    public AStarPathFinder(int startX, int startY, int destX, int destY, int[][] grid) {
        super();
        this.startX = startX;
        this.startY = startY;
        this.endX = destX;
        this.endY = destY;
        this.grid = grid;
        this.gridRows = grid.length;
        // The grid needs at least one row. The search runs here, so the path is ready as soon as
        // the constructor returns.
        this.gridCols = grid[0].length;
        this.search();
    }

    /**
     * Swaps upward only while f is strictly smaller, so on equal f an earlier node keeps its place
     * above a newer one.
     */
    private final void siftUp(int idx) {
        int[] tmp;
        while (idx > 1) {
            int parent = idx >> 1;
            if (this.openList[idx][5] < this.openList[parent][5]) {
                tmp = this.openList[idx];
                this.openList[idx] = this.openList[parent];
                this.openList[parent] = tmp;
                idx = parent;
            } else {
                break;
            }
        }
    }

    /**
     * Scans the whole closed list linearly. It returns false as soon as a node at (x, y) is found.
     */
    private final boolean isNotClosed(int x, int y) {
        boolean notClosed = true;
        for (int i = this.closedList.length - 1; i >= 0; --i) {
            if (this.closedList[i][0] == x && this.closedList[i][1] == y) {
                notClosed = false;
                break;
            }
        }
        return notClosed;
    }

    /**
     * Returns true when (x, y) is not yet in the heap. If it is, the node's g, parent and f are
     * updated when the new route is cheaper. For example, a stored g of 40 against a new g of 30
     * sets g to 30, and the node is sifted up because its f has dropped.
     */
    private final boolean relaxNeighbor(int x, int y, int prevIdx) {
        int g;
        boolean notInOpen = true;
        int i = this.openList.length - 1;
        // Stops before slot 0, which is the placeholder.
        while (i > 0) {
            if (this.openList[i][0] == x && this.openList[i][1] == y) {
                g = this.moveCost(x, y, prevIdx);
                if (g < this.openList[i][2]) {
                    this.openList[i][2] = g;
                    this.openList[i][4] = prevIdx;
                    this.openList[i][5] = this.openList[i][2] + this.openList[i][3];
                    this.siftUp(i);
                }
                notInOpen = false;
                break;
            }
            --i;
        }
        return notInOpen;
    }

    /**
     * Grows or shrinks the array at delPos. For length 3 with delPos 3 and addDel 1, a null slot
     * is appended at index 3. For delPos 0 and addDel 1, every entry shifts right by one, freeing
     * index 0. For length 5 with delPos 4 and addDel -1, the last entry is dropped.
     */
    private static int[][] resizeArray(int[][] old, int delPos, int addDel) {
        int size = old.length;
        int[][] newArray = new int[size + addDel][];
        System.arraycopy(old, 0, newArray, 0, delPos);
        if (addDel > 0) {
            System.arraycopy(old, delPos, newArray, delPos + addDel, size - delPos);
        } else {
            System.arraycopy(old, delPos - addDel, newArray, delPos, size + addDel - delPos);
        }
        return newArray;
    }

    private final void addOpenNode(int x, int y, int prevIdx) {
        // The new node is appended as the last heap leaf and then moved up to its place.
        this.openList = resizeArray(this.openList, this.openList.length, 1);
        int g = this.moveCost(x, y, prevIdx);
        int h = this.heuristic(x, y);
        int[] node = new int[]{x, y, g, h, prevIdx, g + h};
        this.openList[this.openList.length - 1] = node;
        this.siftUp(this.openList.length - 1);
    }

    private final boolean isWalkable(int x, int y) {
        boolean res = true;
        try {
            // A cell is walkable only when it holds -1.
            res = this.grid[y][x] == -1;
        } catch (Exception ex) {
            new StringBuilder(String.valueOf(x)).append("\u884c\u5217\u51fa\u9519").append(y).append("----------------------------").toString();
        }
        return res;
    }

    private final int heuristic(int x, int y) {
        // For example, (2,3) toward (5,1) gives 3*10 + 2*10 = 50.
        return Math.abs(this.endX - x) * 10 + Math.abs(this.endY - y) * 10;
    }

    private final int moveCost(int x, int y, int prevIdx) {
        int px = this.closedList[prevIdx][0];
        int py = this.closedList[prevIdx][1];
        int g = this.closedList[prevIdx][2];
        // A neighbour in the same row or column as its parent costs 10 more. A parent with g 20
        // gives 30.
        if (px - x == 0 || py - y == 0) {
            g += 10;
        } else {
            g += 14;
        }
        return g;
    }

    private final int[][] search() {
        this.path = new int[0][];
        int hStart = this.heuristic(this.startX, this.startY);
        // The heap starts with the placeholder and the start node, which has g 0 and parent 0.
        this.openList = new int[2][];
        this.openList[0] = new int[0];
        this.openList[1] = new int[]{this.startX, this.startY, 0, hStart, 0, hStart};
        this.closedList = new int[0][];
        // Loops until the heap holds only the placeholder, meaning no reachable node is left.
        while (this.openList.length > 1) {
            // Extract min from heap
            this.closedList = resizeArray(this.closedList, this.closedList.length, 1);
            // Pops the minimum into the closed list and moves the last leaf to the root. With a
            // single node, the root is overwritten by itself and then removed.
            this.closedList[this.closedList.length - 1] = this.openList[1];
            this.openList[1] = this.openList[this.openList.length - 1];
            this.openList = resizeArray(this.openList, this.openList.length - 1, -1);
            // Sift down
            int heapSize = this.openList.length - 1;
            int nodeIdx = 1;
            // Descends while the node has a child; a lone left child is compared too. On equal f
            // the right child is chosen.
            while ((nodeIdx << 1) <= heapSize) {
                int leftIdx = nodeIdx << 1;
                int rightIdx = leftIdx + 1;
                int smallestIdx = leftIdx;
                if (rightIdx <= heapSize && this.openList[leftIdx][5] >= this.openList[rightIdx][5]) {
                    smallestIdx = rightIdx;
                }
                if (this.openList[nodeIdx][5] > this.openList[smallestIdx][5]) {
                    int[] swap = this.openList[nodeIdx];
                    this.openList[nodeIdx] = this.openList[smallestIdx];
                    this.openList[smallestIdx] = swap;
                    nodeIdx = smallestIdx;
                } else break;
            }
            int lastClosed = this.closedList.length - 1;
            // The goal is tested when it is popped, not when it is pushed, so its g is final.
            if (this.closedList[lastClosed][0] == this.endX && this.closedList[lastClosed][1] == this.endY) {
                this.path = resizeArray(this.path, 0, 1);
                this.path[this.path.length - 1] = this.closedList[this.closedList.length - 1];
                // Prepends parents until a node with g 0 is reached. Only the start node has g 0,
                // because every step adds 10. For example, goal g 20 leads to a parent with g 10
                // and then the start.
                while (this.path[0][2] != 0) {
                    this.path = resizeArray(this.path, 0, 1);
                    this.path[0] = this.closedList[this.path[1][4]];
                }
                this.startX = this.endX;
                this.startY = this.endY;
                break;
            }
            int cx = this.closedList[lastClosed][0];
            int cy = this.closedList[lastClosed][1];
            // Neighbours are tried up, down, left, right. relaxNeighbor runs before the closed
            // check, so a node already in the heap may get a cheaper route but is never added
            // twice.
            if (cy - 1 >= 0 && this.isWalkable(cx, cy - 1) && this.relaxNeighbor(cx, cy - 1, lastClosed) && this.isNotClosed(cx, cy - 1)) {
                this.addOpenNode(cx, cy - 1, lastClosed);
            }
            if (cy + 1 < this.gridRows && this.isWalkable(cx, cy + 1) && this.relaxNeighbor(cx, cy + 1, lastClosed) && this.isNotClosed(cx, cy + 1)) {
                this.addOpenNode(cx, cy + 1, lastClosed);
            }
            if (cx - 1 >= 0 && this.isWalkable(cx - 1, cy) && this.relaxNeighbor(cx - 1, cy, lastClosed) && this.isNotClosed(cx - 1, cy)) {
                this.addOpenNode(cx - 1, cy, lastClosed);
            }
            if (cx + 1 < this.gridCols && this.isWalkable(cx + 1, cy) && this.relaxNeighbor(cx + 1, cy, lastClosed) && this.isNotClosed(cx + 1, cy)) {
                this.addOpenNode(cx + 1, cy, lastClosed);
            }
        }
        // The working lists are released. Only path is kept for the getters.
        this.openList = null;
        this.closedList = null;
        return this.path;
    }

    public final int getY() {
        // Each path entry is a full node array, with x at index 0 and y at index 1.
        return this.path[this.pathIndex][1];
    }

    public final int getX() {
        return this.path[this.pathIndex][0];
    }

    public final void advance() {
        ++this.pathIndex;
        // Clamped at the last entry, so getX and getY keep returning the goal once it is reached.
        if (this.pathIndex > this.path.length - 1) {
            this.pathIndex = this.path.length - 1;
        }
    }

    public final boolean hasNext() {
        boolean more = true;
        // Because advance clamps the index, this is false only for an empty path.
        if (this.pathIndex > this.path.length - 1) {
            more = false;
        }
        return more;
    }
}
