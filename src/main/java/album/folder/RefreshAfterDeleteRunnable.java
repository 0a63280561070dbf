package album.folder;

import common.AppState;

/**
 * Runs on the fragment's handler once a delete succeeds. It drops the deleted item from the pager
 * and picks which page to show next.
 */
class RefreshAfterDeleteRunnable implements Runnable{
final DeleteCallback deleteCallback;

	RefreshAfterDeleteRunnable(DeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}

	@Override
	public void run() {
		deleteCallback.confirmDeleteListener.deleteClickListener.fragment.viewPager.removeAllViews();								
		
		int pos = 0;
		// every list leaves the page when its last item is deleted: the size is read before the
		// removal, so one item left means that
		int lastCount = 1;
		if(deleteCallback.confirmDeleteListener.deleteClickListener.fragment.pagerAdapter.imageList.size()==lastCount){
			deleteCallback.confirmDeleteListener.deleteClickListener.fragment.hostActivity.popBackStack(1);
		}else{
			// The new index is chosen from the position held before removal: the first item stays
			// at 0, the last moves to the previous index, and any other keeps its index, which then
			// holds the next item.
			if(deleteCallback.confirmDeleteListener.position==0)
				pos=0;
			else if(deleteCallback.confirmDeleteListener.position==deleteCallback.confirmDeleteListener.deleteClickListener.fragment.pagerAdapter.imageList.size()-1)
				pos = deleteCallback.confirmDeleteListener.position-1;
			else if(deleteCallback.confirmDeleteListener.position<deleteCallback.confirmDeleteListener.deleteClickListener.fragment.pagerAdapter.imageList.size()-1)
				pos = deleteCallback.confirmDeleteListener.position;
			
		}
		
		// The item is removed by object identity, not by index. Setting the adapter again then
		// forces the pager to rebuild its pages.
		deleteCallback.confirmDeleteListener.deleteClickListener.fragment.pagerAdapter.imageList.remove(deleteCallback.confirmDeleteListener.info);
		deleteCallback.confirmDeleteListener.deleteClickListener.fragment.viewPager.setAdapter(deleteCallback.confirmDeleteListener.deleteClickListener.fragment.pagerAdapter);
		deleteCallback.confirmDeleteListener.deleteClickListener.fragment.viewPager.setCurrentItem(pos);
		AppState.updateFlag = 3;
	}
}
