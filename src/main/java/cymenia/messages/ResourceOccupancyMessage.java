/*
 * Holds one occupancy entry, set only in the constructor with no setters; OccupancyMessage writes
 * and reads each entry as 24 bytes: train id and IR id as ints, then the two times as longs.
 */
package cymenia.messages;

	public class ResourceOccupancyMessage {
		private int train_id;
		private int IR_id;
		private long start_blocking_time;
		private long relesse_time;
		
		public ResourceOccupancyMessage(int train_id, int iR_id, long start_blocking_time, long relesse_time) {
			this.train_id = train_id;
			this.IR_id = iR_id;
			this.start_blocking_time = start_blocking_time;
			this.relesse_time = relesse_time;
		}

		public int getTrain_id() {
			return train_id;
		}

		public int getIR_id() {
			return IR_id;
		}

		public long getStart_blocking_time() {
			return start_blocking_time;
		}

		public long getRelesse_time() {
			return relesse_time;
		}
	}
