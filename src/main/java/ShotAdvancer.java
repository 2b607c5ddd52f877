/**
 * Thread whose single run shifts every shot in shotList one unit toward larger x.
 */
class ShotAdvancer extends Thread {
	final Communicator communicator;
	ShotAdvancer(Communicator  communicator){
		this.communicator=communicator;
	}

		public void run() {
			for (Shot tmp : communicator.shotList) {
				tmp.x++;
			}
		}
	}
