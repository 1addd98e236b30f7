package laser.juliette.interpreter;

import java.io.Serializable;

import laser.juliette.ams.AgendaTransaction;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.lj.Step;

/**
 * This is the EdgeController for a single child
 * corresponding to an edge with cardinality of one.
 * 
 */
class UnitEdgeController extends EdgeController implements Serializable
{
	/**
	 * Null until the first elaboration.
	 */
	private InterpreterAgendaItem myItem = null;
	/**
	 * Only ever 0 or 1 for the single child.
	 */
	private int numElaborateRequests = 0;
	private int numCancelRequestsOutstanding = 0;
	private boolean myItemSelected = false;
	private boolean myItemElaborated = false;
	
    /**
     * constructor. create the object with the appropriate information.
     * @param group the thread group for elaboration threads
     * @param s the step that the StepMonitor is monitoring
     * @param parentItem the parent of the step directly above this one.
     */
	UnitEdgeController (ThreadGroup group, Step s, InterpreterAgendaItem parentItem)
	{
		super (group);
		myStep = s;
		myParent = parentItem;
	}
	
	/**
	 * this call always corresponds to the initial
	 * elaboration, so we shouldn't have a replacement for
	 * the child's binding divert us here.
	 */
	void elaborateChildren() 
	{
	    elaborateMyItem();
	}
	
	void elaborateNextChild()
	{
		elaborateMyItem();
	}
	
	void elaborateTriggeredChild(Serializable e)
	{
		throw new RuntimeException("regular edge can't have handler or reaction");
	}
	
	private void elaborateMyItem()
	{
	    initItem();
		elaborateChildInNewThread (myItem);
	}

	private void initItem()
	{
	    myItem = instantiateChild(myStep);
	    myItemSelected = false;
	    // Set before the elaboration thread starts, so elaborateRequestsOutstanding is true until
	    // the reply arrives.
	    numElaborateRequests = 1;
	}


	/**
	 * we are true if the numElaborateRequests is still 1, meaning
	 * we sent out a request but haven't gotten back the new item.
	 */
	boolean elaborateRequestsOutstanding()
	{
		if (numElaborateRequests == 1)
			return true;
		else
			return false;
	}

	/**
	 * take the child that elaboration gives us.  if the child
	 * is the same, then we can set the numRequests outstanding
	 * back to zero.
	 */
	void childElaborationSucceeded(InterpreterAgendaItem child)
	{
		// Any other item is a replacement from elaboration and is tracked in place of myItem.
		if (child.equals(myItem))
		{
			numElaborateRequests = 0;
		}
		else
		{
			newElaboratedItem(child);
		}
		myItemElaborated = true;
	}
	
	void childElaborationFailed(InterpreterAgendaItem child)
	{
		if (child.equals(myItem))
		{
			numElaborateRequests = 0;
		}
		else
		{
			newElaboratedItem(child);
		}
		myItemElaborated = true;
		setItemDone(child);		
	}
		
	void childElaborationCancelled(InterpreterAgendaItem child)
	{
		// A cancelled elaboration never replaces myItem, so a notice for any other item is stale.
		if (child.equals(myItem))
		{
			numElaborateRequests = 0;
		}
		else
		{
			return;
		}
		myItemElaborated = true;
		selectChild(child);
		setItemDone(child);
	}
	
	void childStarted(InterpreterAgendaItem child)
	{
	}
	
	/**
	 * the new child is a replacement, so we keep track of it
	 * instead of the old one.
	 * @param item the new child from the child's new binding.
	 */
	private void newElaboratedItem(InterpreterAgendaItem item)
	{
		myItem = item;
		myItemSelected = false;
		myItemElaborated = true;
		numElaborateRequests = 0;
	}	

	boolean canElaborateMoreChildren()
	{
		if (myItem == null)
			return true;

		else
			return false;
	}
	
	// we're allowed to keep starting children so long as the myItem is null.
	// once myItem becomes non-null (i.e. a child) then we can't
	// get another child into the substeps.
	boolean shouldContinue()
	{
		if (myItem == null)
			return true;
		else
			return false;
	}

	/**
	 * we are done if our child is finished.
	 * @return true if our child is finished; false if there 
	 * is no child.  Keeps us from prematurely leaving
	 * the "for(;;)" loop in fill().
	 */
	boolean isDone()
	{
		if (myItem != null)
			return itemIsFinished(myItem);
		else
			return false;
	}

	
	/**
	 * make sure that our child is posted, or finished, before continuing.
	 * @return whether our child is posted
	 */
	boolean unfinishedChildrenAllPosted()
	{
		if (itemIsFinished(myItem))
			return true;
		else
			return (itemIsPosted(myItem));
	}
	
	void selectChild(InterpreterAgendaItem child)
	{
		// A unit edge has exactly one child, so any other item is rejected.
		if (child.equals(myItem))
			myItemSelected = true;
		else
			throw new RuntimeException("Incorrect item for UnitEdgeController");
	}
	
	boolean isSelected(InterpreterAgendaItem child)
	{
		if (child.equals(myItem))
			return myItemSelected;
		else
			throw new RuntimeException("Incorrect item for UnitEdgeController");
	}

	/**
	 *  This is for the loop within revokeChildren(), where 
	 * the children recalculate those that need to be reelaborated, etc.
	 * @return true if the item wasn't selected.
	 */
	boolean unselectedChildrenExist()
	{
		return (!myItemSelected);
	}

	/**
	 * incomplete = not finished, for us.
	 * we're not interested in knowing about failed items.
	 * @return true if the child is unfinished
	 */
	boolean unfinishedChildrenExist()
	{
		return (!itemIsFinished(myItem));
	}
	
	/**
	 * this is for the case where we already have our child elaborated, but then
	 * cancelled, and then we changed our bindings, so we reelaborate the child.
	 */
	void reelaborateUnselectedSubsteps()
	{
		Reporter.report("child", Reporter.PROGRESS, "reelaborating unselected substeps for " + getStep(myItem) 
			+ ". myItemSelected = " + myItemSelected);
		// A selected child is kept. Otherwise initItem instantiates a new item, replacing myItem
		// and clearing its selection.
		if (!myItemSelected)
			elaborateMyItem();
	}
	
	/**
	 * retracted != selected
	 * @see EdgeController#reelaborateRetractedSubsteps()
	 */
	void reelaborateRetractedSubsteps()
	{
		if (itemIsRetracted (myItem))
			elaborateMyItem();
	}

	void retractElaboratedChildren()
	{
		if (myItemElaborated)
			retractChild(myItem);
	}
    /**
     * retract our child if it is unselected
     */
    void retractUnselectedChildren()
    {
    	if (!myItemSelected)
    		retractChild(myItem);
    }

    void retractPostedChildren()
    {
    	if (itemIsPosted(myItem))
    		retractChild(myItem);
    }
    

	/**
	 * @return whether our child is retracted
	 */
	boolean retractedChildrenExist()
	{
		return itemIsRetracted(myItem);
	}
	
    /**
     * cancel our child if it is retracted
     */

	void cancelRetractedChildren()
    {
		if (itemIsRetracted(myItem))
		{
			// Set rather than incremented, because there is only one child to cancel.
			numCancelRequestsOutstanding = 1;
			cancelChild(myItem);
    	}
    }
    
    /**
     * we have a simple child, so keep track of how
     * many we've sent out, in the case that it goes
     * from successful elaboration to a full cancellation
     */
    void childCancelled(InterpreterAgendaItem child)
    {
    	// Cancel notices for any other item leave the count untouched.
    	if (child.equals(myItem))
    		numCancelRequestsOutstanding = 0;
    }
	
	/**
	 * do we have another cancel request to send out
	 */
	boolean cancelRequestsOutstanding()
	{
		if (numCancelRequestsOutstanding == 1)
			return true;
		else
			return false;
	}


	void postUnfinishedChildren(AgendaTransaction a)
	{
	    if (!itemIsFinished(myItem)) 
	    {
	    	myItemElaborated = false;//for the case where the child delays posting
	    	postChild (a, myItem);
	    }
	}
	
	/**
	 * in the case that our child returns to our PENDING state without
	 * firing for a redefinition of children (i.e. cancelling), then we can't
	 * do the job of a posted child in fill(), so we just repost the item by
	 * hand.
	 */
	void postUnselectedChildren(AgendaTransaction a)
	{
		Reporter.report("child", Reporter.PROGRESS, "postElaboratedChildren for "
			+ getStep(myItem) + ": myItemElaborated = " + myItemElaborated);
	    if (!myItemSelected)
	    {
	    	myItemElaborated = false;//for the case where the child delays posting
	    	postChild (a, myItem);
	    }
	}
	
	boolean itemsExist()
	{
		if (myItem != null)
			return true;
		else
			return false;
	}

	/**
	 * if this is a regular, unit edge controller, and we know that we only
	 * have one, then we should buck a call from our fill that implies
	 * that there is more than 1 child.
	 * in this case, we've gotten a child saying that itll opt out, which is not
	 * allowed.
	 */
	void childOptedOut(InterpreterAgendaItem child)
	{
		throw new RuntimeException("Illegal opting out: " + child);
	}
}
