/*
 * Applies flow values to MainActivity: the shown screen, the pairing screen's code and QR image,
 * and HOME's list and device name. One class serves four flows, and each instance's index decides
 * how emit casts the value. The index must therefore match the flow being collected, or the cast
 * fails. The pairing branch caches the last encoded link, so frequent countdown emissions do not
 * re-encode the QR image.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import app.codes.CorrectionLevel
import app.databinding.HomeScreenBinding
import app.databinding.PairingScreenBinding
import app.model.player.Playlist
import app.model.player.PlaylistItem
import app.model.ui.PlayerUiState
import app.pairing.PairingCountdown
import app.pairing.PairingState
import app.remote.PairedState
import app.remote.PairingStatus
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.flow.FlowCollector
import tv.teleremote.ir.ui.MainActivity

/**
 * Collectors for [MainActivity], picked by [index]: 0 picks the screen, 1 renders the pairing screen,
 * 2 fills HOME's playlist and 3 shows the device name on HOME.
 */
@Suppress("UNCHECKED_CAST")
class ActivityCollector(val activity: MainActivity, val index: Int) : FlowCollector<Any?> {
    /** The link the QR image shows, so a countdown that only changes `connected` keeps the bitmap. */
    private var shownLink: String? = null

    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> {
                // For example, a paired status with an active player state gives PLAYER, a paired
                // status with an idle player gives HOME, and any status that is not PairedState
                // gives PAIRING.
                val (status, ui) = value as Pair<PairingStatus, PlayerUiState>
                activity.showScreen(
                    when {
                        status is PairedState && ui.state in PlayerUiState.activeStates -> Screen.PLAYER
                        status is PairedState -> Screen.HOME
                        else -> Screen.PAIRING
                    }
                )
            }
            1 -> {
                val (state, deviceName) = value as Pair<PairingState, String>
                val presenter = activity.pairingScreen
                val binding = presenter.view as PairingScreenBinding
                // The presenter receives the new state first, so that updatePairing at the end
                // works from it with the clock's current time.
                presenter.state = state
                // Only a live session has a code; while one is asked for, or after an error, it is hidden.
                val countdown = state as? PairingCountdown
                val shown = if (countdown != null) View.VISIBLE else View.INVISIBLE
                binding.codeText.text = countdown?.code ?: ""
                // shownLink is not cleared when a countdown ends. A later session with the same
                // link keeps the existing bitmap, which still matches that link.
                if (countdown != null && countdown.link != shownLink) {
                    binding.qrImage.setImageBitmap(qrBitmap(countdown.link))
                    shownLink = countdown.link
                }
                // INVISIBLE rather than GONE keeps these views' space in the layout, so the screen
                // does not shift when a session appears.
                for (view in listOf(binding.codeText, binding.qrImage, binding.expiresText, binding.progressBar)) {
                    view.visibility = shown
                }
                binding.deviceNameText.text = deviceName
                presenter.updatePairing(activity.session.connectionTracker.now())
            }
            2 -> {
                val (playlist, ui) = value as Pair<Playlist?, PlayerUiState>
                val adapter = activity.homeScreen.cache as PlaylistAdapter
                // A null playlist shows as an empty list. selectedId marks the row of the item the
                // player holds, or no row when it holds none.
                adapter.items = playlist?.items ?: emptyList<PlaylistItem>()
                adapter.selectedId = ui.item?.id
                // The adapter redraws every row, because no finer change is computed.
                adapter.notifyDataSetChanged()
                val binding = activity.homeScreen.view as HomeScreenBinding
                // The empty text appears exactly when the list has no items.
                binding.emptyText.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
            }
            else -> (activity.homeScreen.view as HomeScreenBinding).deviceNameText.text = value as String
        }
    }

    /** The link as a black-on-white QR code, 512 pixels square. */
    private fun qrBitmap(link: String): Bitmap {
        // Error correction uses level M, taken from CorrectionLevel's code. The matrix may differ
        // from the 512 requested, so the bitmap's size comes from the matrix.
        val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.forBits(CorrectionLevel.M.code))
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 512, 512, hints)
        // Pixels run row by row: index i is column i % width and row i / width. With width 512,
        // index 1025 is column 1 of row 2.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
