package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Holds queued alerts in twelve priority lists, index 0 highest, and shows one at a time on a
 * single shared form. Items are matched by the id given at creation.
 */
public final class MessageQueue {
	/**
	 * Handler for the alert form commands
	 */
	private MsnController listener;

	/** Id of the currently displayed alert (-1 if none) */
	public int currentId = -1;

	/** Message queues for each alert priority */
	private Vector queues;
	/** ID for next alert item in queue */
	private int nextId = 0;
	/** The alert form */
	private GameScreen form;

//********************************************** public members

	/**
	 * Constructor
	 */
	public MessageQueue(MsnController listener) {
		this.listener = listener;
		// Exactly twelve lists must exist, because getQueue indexes this vector directly and every
		// scan loops over 0 to 11.
		queues = new Vector(12);
		for (int i = 0; i < 12; ++i) {
			queues.addElement(new Vector(1)); // typically one item
		}

		form = new GameScreen(false);

		initForm();
	}

	/**
	 * Place an alert item onto the queue
	 * @param 	priority	Priority level
	 * @param 	value		Alert value (positive integer)
	 * @param 	title		(optional) Title text for alert screen
	 * @param 	label		Main text for alert screen
	 * @param 	leftKey		(optional) Left softkey command
	 * @param 	rightKey	(optional) Right softkey command
	 * @param 	context		(optional) Context data (if value != null)
	 * @return				Id of the queued alert (-1 if alert was not queued)
	 */
	public final int enqueue(byte priority, int value, String title,
			String label, int leftKey, int rightKey, Object context) {

		// Priorities outside 0 to 11 are rejected here because getQueue would otherwise throw on
		// the vector index.
		if (priority < 0 || priority > 11) {
			System.out.println("Priority out of range!");
			return -1;
		}

		Vector queue;
		ItemInfo item = createItem(value, context);

		item.setTexts(title, label);
		item.setKeys(leftKey, rightKey);

		queue = getQueue(priority);
		queue.addElement(item);
		// The returned id is the one createItem took from the id counter, so the first alert after
		// construction or clear gets 1.
		return item.id;
	}

	/**
	 * Get the value of the currently displayed alert
	 * @return	Current alert value (0 if none)
	 */
	public final int currentValue() {
		int result = 0;
		ItemInfo item;
		if ((item = findById(currentId)) != null) {
			result = item.value;
		}
		return result;
	}

	/** 
	 * Remove head of the priority 2 queue
	 */
	public final void dismissPendingNotice() {
		Vector q;

		// Only priority 2 is touched. The currently shown id is reset if that head is the one on
		// screen, so later lookups do not find a stale current alert.
		if ((q = getQueue((byte) 2)).size() > 0) {
			ItemInfo item = (ItemInfo) q.elementAt(0);
			if (item.id == currentId) {
				currentId = -1;
			}
			q.removeElementAt(0);
			checkSizes();
		}
	}

	/** 
	 * Show the next available alert from the queue
	 */
	public final boolean showNext() {
		// The highest-priority head is shown but not removed; it stays queued until dismiss
		// or alert takes it out.
		ItemInfo item = peekFirst();
		if (item == null) {
			return false;
		}

		showItem(item);
		return true;
	}

	/** 
	 * Remove the currently displayed alert from the queue
	 */
	public final void dismiss() {
		// The search stops at the first id match, so when ids repeat only the earliest in priority
		// order is removed. If nothing matches, currentId is kept unchanged.
		int id = currentId;
		for (byte i = 0; i < 12; ++i) {
			Vector q;
			if ((q = getQueue(i)).size() > 0) {
				for (int j = 0; j < q.size(); ++j) {
					ItemInfo item = (ItemInfo) q.elementAt(j);
					if (item.id == id) {
						q.removeElementAt(j);
						currentId = -1;
						checkSizes();
						return;
					}
				}
			}
		}
	}

	/**
	 * Get the first highest priority alert
	 */
	private ItemInfo peekFirst() {
		ItemInfo result = null;
		// Lower index means higher priority; within one list, insertion order decides.
		for (byte i = 0; i < 12; ++i) {
			Vector q;
			if ((q = getQueue(i)).size() > 0) {
				result = (ItemInfo) q.elementAt(0);
				break;
			}
		}
		return result;
	}

	/**
	 * DEBUG Check the queue size values
	 */
	private void checkSizes() {
		for (int p = 0; p < 12; ++p) {
			getQueue((byte) p).size();
		}
	}

	/**
	 * Mark an alert to be shown as a text block
	 * @param id		Id of the queued alert item
	 */
	public final void markAsTextBlock(int id) {
		ItemInfo item;
		if ((item = findById(id)) != null) {
			item.asTextBlock = true;
		}
	}

	/**
	 * Get the alert context associated with the specified alert
	 * @param id		Id of the queued alert item
	 * @return			Alert context
	 */
	public final Object getData(int id) {
		Object result = null;
		ItemInfo item;
		if ((item = findById(id)) != null) {
			result = item.tag;
		}
		return result;
	}

	/**
	 * Set the timeout for a currently enqueued message
	 * @param 	id			Id of the queued alert item
	 * @param 	timeout		Time for the alert
	 */
	public final void setTimeout(int id, int timeout) {
		ItemInfo item;
		if ((item = findById(id)) != null) {
			// The timeout is used as the blink duration only when the alert has neither softkey.
			item.timeout = timeout;
		}
	}

	/** 
	 * Restart the message queue, removing all current items
	 */
	public final void clear() {
		currentId = -1;
		// Resetting the counter restarts ids at 1, so ids handed out before clear can match new
		// alerts.
		nextId = 0;
		queues = new Vector(12);
		for (int i = 0; i < 12; ++i) {
			queues.addElement(new Vector(1)); // typically one item
		}
	}

	/**
	 * Find an item from the alert queue by id 
	 * @param	id		The id
	 * @return			The item
	 */
	private ItemInfo findById(int id) {
		ItemInfo result = null;
		for (byte i = 0; i < 12; ++i) {
			Vector q;
			if ((q = getQueue(i)).size() > 0) {
				for (int j = 0; j < q.size(); ++j) {
					ItemInfo item = (ItemInfo) q.elementAt(j);
					if (item.id == id) {
						return item;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get the list of alerts for one priority
	 * @return	Vector of alert items
	 */
	private Vector getQueue(byte priority) {
		return (Vector) queues.elementAt(priority);
	}

	/** Returns true if all queues are empty
	 * @return	True if queues empty
	 */
	public final boolean isEmpty() {
		for (byte i = 0; i < 12; ++i) {
			Vector q;
			if ((q = getQueue(i)).size() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Create an alert item
	 * @param	value	(optional) value
	 * @param	context (optional) context
	 * @return			Alert item
	 */
	private ItemInfo createItem(int value, Object context) {
		ItemInfo item;

		// Pre-increment keeps 0 unused as an id and -1 free to mean no alert.
		item = new ItemInfo(++nextId, value);
		item.tag = context;

		return item;
	}

	/** 
	 * Reset alert form
	 */
	private void initForm() {
		GameScreen.resetFrameRate();
		form.clearItems();
		form.clearSoftKeys();
		form.setAnimating(false);
		form.clearText();
	}

	/** 
	 * Load and display the specified item in the form
	 */
	private void showItem(ItemInfo item) {
		initForm();

		form.setTopBar(0, item.title);

		// A value of -1 means no softkey for that side.
		if (item.leftKey != -1) {
			form.bindKey(item.leftKey);
		}
		if (item.rightKey != -1) {
			form.bindKey(item.rightKey);
		}

		// A marked alert takes a fixed text block below the top bar. Otherwise a progress bar is
		// shown when the progress is in range, else a plain message.
		if (item.asTextBlock){
			// show the text in a non-scrollable text block
			TextBlock block = new TextBlock(form.getWidth(), form.getHeight()
					- form.getSoftKeyHeight() - form.topBarHeight, form
					.getLineHeight(), Font.getDefaultFont(), false, this.listener, true);
			block.scrollable = false;
			block.setText(item.label);
			block.layout();
			form.placeWidget(block, 0, form.topBarHeight, 4);
		}
		else if (item.isProgressInRange()) {
			form.setStatus(item.label, 1);
			form.setProgress(item.progress);
		} else {
			form.setMessage("", item.label);
		}

		// With no softkeys the user has no way to dismiss the alert, so it is shown for its
		// timeout instead.
		if (item.leftKey == -1 && item.rightKey == -1) {
			// no softkeys: display the message for the item's timeout
			form.startBlink(item.timeout);
		}

		// set animation delay
		form.setFrameDelay(200);

		// set command handler
		form.controller = listener;

		// show alert form
		currentId = item.id;
		TextUtil.getDisplay().setCurrent(form);
	}
}
