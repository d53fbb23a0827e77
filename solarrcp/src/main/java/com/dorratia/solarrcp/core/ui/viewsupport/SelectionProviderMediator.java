/*
 * Presents one ISelectionProvider to the outside while forwarding to whichever inner provider is
 * current. delegateListener is moved from the old delegate to the new one. Both delegate changes
 * and the delegate's own selection events are re-fired to the mediator's listeners, with the
 * mediator as source.
 */
package com.dorratia.solarrcp.core.ui.viewsupport;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * 一个视图中有多个选择提供者时, 转发当前提供者(委托)的选择. 更换委托时通知监听者新的选择.
 */
public class SelectionProviderMediator implements ISelectionProvider {
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

	private ISelectionProvider delegate;

	/**
	 * A single listener instance is kept so it can be removed from the old delegate exactly as it
	 * was added.
	 */
	private final ISelectionChangedListener delegateListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			fireSelectionChanged(event.getSelection());
		}
	};

	/** 设置委托; 相同的委托不重复处理 */
	public void setSelectionProviderDelegate(ISelectionProvider newDelegate) {
		// Identity check: without it, setting the same delegate again would fire a redundant
		// event.
		if (delegate == newDelegate) {
			return;
		}
		if (delegate != null) {
			delegate.removeSelectionChangedListener(delegateListener);
		}
		delegate = newDelegate;
		if (delegate != null) {
			delegate.addSelectionChangedListener(delegateListener);
		}
		// Fires even when the new delegate is null, with an empty selection, so listeners clear
		// what they showed.
		fireSelectionChanged(getSelection());
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return delegate == null ? StructuredSelection.EMPTY : delegate.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		// Ignored when there is no delegate.
		if (delegate != null) {
			delegate.setSelection(selection);
		}
	}

	private void fireSelectionChanged(ISelection selection) {
		// The source is the mediator, not the delegate, so listeners always see a single provider.
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}
}
