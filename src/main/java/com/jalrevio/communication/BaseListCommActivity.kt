/*
 * Lists communication items for subclasses that assign infoCommListData once loaded. onCreate
 * shows a loading dialog and sets up a vertical recycler backed by BaseCommAdapter. The setter
 * fills the toolbar and the list, then dismisses the dialog, and a null value only dismisses it.
 */
package com.jalrevio.communication

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrevio.communication.databinding.ActivityListCommBinding
import com.jalrevio.old.BaseActivity
import com.jalrevio.ui.jalrevioDialogLoading
import com.jalrevio.ui.item_decorator.VerticalMarginItemDecorator

abstract class BaseListCommActivity : BaseActivity(), BaseCommAdapter.ClickInterface {

    val dialog: Dialog by lazy {
        jalrevioDialogLoading()
    }

    val binding: ActivityListCommBinding by lazy {
        ActivityListCommBinding.inflate(layoutInflater)
    }

    /**
     * The views are filled before the field is stored, and the dialog closes whether or not data
     * arrived.
     */
    var infoCommListData: CommListData? = null
        set(value) {
            value?.let {
                initToolbar(it)
                loadList(it)
            }
            dialog.dismiss()
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        dialog.show()

        binding.recycler.also {
            // The adapter must be set here because loadList later casts it to BaseCommAdapter.
            setupRecycler(it)
        }
    }

    private fun setupRecycler(recycler: RecyclerView) {
        recycler.adapter = BaseCommAdapter(this)
        recycler.addItemDecoration(VerticalMarginItemDecorator(recycler.resources.getDimensionPixelSize(R.dimen.margin_medium), recycler.resources.getDimensionPixelSize(R.dimen.margin_medium), recycler.resources.getDimensionPixelSize(R.dimen.margin_medium)))
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadList(data: CommListData?) {
        // The data's list must be non-null here, and a null list throws.
        val list = data?.list!!
        if (list.isNotEmpty()) {
            (binding.recycler.adapter as BaseCommAdapter).submitList(list)
        } else {
            // An empty list leaves the recycler as it was and only reveals the failure message.
            binding.msgFail.visibility = View.VISIBLE
        }
    }

    private fun initToolbar(data: CommListData?) {
        binding.toolbar.apply {
            toolbarTitle = data?.toolbarTitle
            // The navigation icon simply closes the screen.
            setNavigationOnClickListener {
                finish()
            }
        }
    }
}
