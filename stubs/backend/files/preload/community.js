document.getElementById('state').textContent = 'community.js from the preload cache';
