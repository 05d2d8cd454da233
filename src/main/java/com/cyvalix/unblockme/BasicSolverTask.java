package com.cyvalix.unblockme;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Finds a shortest solution of a puzzle off the main thread behind a progress dialog, then hands it
 * to native code.
 *
 * The puzzle is 36 characters, the 6x6 board row by row: '.' is an empty cell and any other
 * character names the block covering that cell. A block is a straight run of 2 or 3 cells, across
 * or down, and moves only along its length. Block 'A' lies across and must reach the right edge.
 * The solution is a list of moves separated by single spaces, each the block's character, '+' (right
 * or down) or '-' (left or up) and the number of cells, e.g. "B-1 C+3 A+4". A solved board gives "",
 * and a malformed or unsolvable board gives null.
 */
public class BasicSolverTask extends AsyncTask<Void, Void, String> {
	protected static final int SIZE = 6;
	protected static final char TARGET = 'A';

	protected ProgressDialog progressDlg;
	protected int classPtr;
	protected UnblockMe activity;
	protected String puzzle;

	public BasicSolverTask(UnblockMe activity, ProgressDialog progress, int ptr, String puzzle) {
		this.activity = activity;
		progressDlg = progress;
		classPtr = ptr;
		this.puzzle = puzzle;
	}

	public void onPreExecute() {
		progressDlg.show();
	}

	protected String doInBackground(Void... unused) {
		return solve(puzzle);
	}

	public void onPostExecute(final String solution) {
		final int ptr = classPtr;
		progressDlg.dismiss();
		// The solution is queued to run on the GL thread.
		activity.mGLView.queueEvent(new Runnable() {
			public void run() {
				BasicSolverTask.this.didFinishSolvePuzzleNative(ptr, solution);
			}
		});
	}

	/**
	 * Breadth-first search over board states, so the first solved state found needs the fewest
	 * moves. A state holds one character per block: its column when it lies across, else its row.
	 */
	protected static String solve(String puzzle) {
		if (puzzle == null || puzzle.length() != SIZE * SIZE) {
			return null;
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < puzzle.length(); i++) {
			char c = puzzle.charAt(i);
			if (c != '.' && names.indexOf(String.valueOf(c)) < 0) {
				names.append(c);
			}
		}

		int count = names.length();
		boolean[] across = new boolean[count];
		int[] line = new int[count];
		int[] length = new int[count];
		char[] start = new char[count];
		for (int b = 0; b < count; b++) {
			char name = names.charAt(b);
			int first = puzzle.indexOf(name);
			for (int i = first; i < puzzle.length(); i++) {
				if (puzzle.charAt(i) == name) {
					length[b]++;
				}
			}
			across[b] = first % SIZE + 1 < SIZE && puzzle.charAt(first + 1) == name;
			line[b] = across[b] ? first / SIZE : first % SIZE;
			start[b] = (char) (across[b] ? first % SIZE : first / SIZE);
			if (length[b] < 2 || length[b] > 3 || start[b] + length[b] > SIZE) {
				return null;
			}
			// Every cell of the run must carry the name; with the count above, no other cell does.
			for (int k = 0; k < length[b]; k++) {
				if (puzzle.charAt(cell(across[b], line[b], start[b] + k)) != name) {
					return null;
				}
			}
		}
		int target = names.indexOf(String.valueOf(TARGET));
		if (target < 0 || !across[target]) {
			return null;
		}

		String initial = new String(start);
		Map<String, String> previous = new HashMap<String, String>();
		Map<String, String> moves = new HashMap<String, String>();
		LinkedList<String> queue = new LinkedList<String>();
		previous.put(initial, null);
		queue.add(initial);
		while (!queue.isEmpty()) {
			String state = queue.poll();
			if (state.charAt(target) + length[target] == SIZE) {
				LinkedList<String> solution = new LinkedList<String>();
				for (String s = state; previous.get(s) != null; s = previous.get(s)) {
					solution.addFirst(moves.get(s));
				}
				return TextUtils.join(" ", solution);
			}

			boolean[] taken = new boolean[SIZE * SIZE];
			for (int b = 0; b < count; b++) {
				for (int k = 0; k < length[b]; k++) {
					taken[cell(across[b], line[b], state.charAt(b) + k)] = true;
				}
			}
			for (int b = 0; b < count; b++) {
				for (int sign = -1; sign <= 1; sign += 2) {
					// Slides on while the cell the block enters is on the board and free.
					for (int distance = 1; ; distance++) {
						int position = state.charAt(b) + sign * distance;
						int entered = sign < 0 ? position : position + length[b] - 1;
						if (entered < 0 || entered >= SIZE || taken[cell(across[b], line[b], entered)]) {
							break;
						}
						char[] next = state.toCharArray();
						next[b] = (char) position;
						String key = new String(next);
						if (!previous.containsKey(key)) {
							previous.put(key, state);
							moves.put(key, "" + names.charAt(b) + (sign < 0 ? '-' : '+') + distance);
							queue.add(key);
						}
					}
				}
			}
		}
		return null;
	}

	private static int cell(boolean across, int line, int position) {
		return across ? line * SIZE + position : position * SIZE + line;
	}

	public native void didFinishSolvePuzzleNative(int ptr, String solution);
}
