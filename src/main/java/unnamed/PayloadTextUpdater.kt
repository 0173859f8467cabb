/*
 * Writes each selected payload into the tweak dialog's payload field.
 */
package unnamed

class PayloadTextUpdater(val binding: TweakDialogBinding) : CustomSettingsDialog.ValueCallback {
override fun onValueSelected(generatedPayload: String) {
    binding.etTweakPayload.setText(generatedPayload)
}
}
